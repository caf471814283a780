/*
 * Stand-in for the parts of skip.foundation that this code uses: the logger (onto android.util.Log), a
 * module's Bundle, URL with its path extension, CharacterSet and trimmingCharacters, LocalizedError, and
 * ProcessInfo, whose androidContext is the context that the app registered at launch.
 */
package skip.foundation

import android.content.Context
import android.util.Log
import java.net.URI
import kotlin.reflect.KClass

class SkipLogger(subsystem: String, category: String) {
    private val tag = "$subsystem/$category"

    fun info(message: String) {
        Log.i(tag, message)
    }
}

/// The bundle of the module that holds the given class.
class Bundle(internal val locator: KClass<*>) {
    companion object
}

class URL(string: String) {
    val absoluteString: String = string

    /// The extension of the path's last component, without its dot; empty when there is none.
    val pathExtension: String
        get() {
            val path = runCatching { URI(absoluteString).path }.getOrNull() ?: absoluteString.substringBefore('?')
            val name = path.substringAfterLast('/')
            val dot = name.lastIndexOf('.')
            return if (dot <= 0) "" else name.substring(dot + 1)
        }

    override fun equals(other: Any?): Boolean = other is URL && absoluteString == other.absoluteString

    override fun hashCode(): Int = absoluteString.hashCode()

    override fun toString(): String = absoluteString
}

class CharacterSet(private val predicate: (Char) -> Boolean) {
    fun contains(character: Char): Boolean = predicate(character)

    companion object {
        val whitespacesAndNewlines = CharacterSet { it.isWhitespace() }
    }
}

fun String.trimmingCharacters(in_: CharacterSet): String = trim { in_.contains(it) }

interface LocalizedError {
    val errorDescription: String?
        get() = null
}

class ProcessInfo {
    /// The application context, registered by UIApplication.launch.
    lateinit var androidContext: Context
        internal set

    companion object {
        val processInfo = ProcessInfo()
    }
}
