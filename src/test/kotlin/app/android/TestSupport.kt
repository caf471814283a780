/*
 * Helpers of the tests: the lines that the native stand-in prints, a rule that tells Robolectric's package
 * manager of an activity that only the tests start, and a view that shows a text.
 */
package app.android

import android.app.Activity
import android.content.ComponentName
import androidx.compose.material3.Text
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import skip.ui.ComposeBuilder
import skip.ui.ComposeResult
import skip.ui.View

/** The lines that the native stand-in prints while the block runs. */
fun nativeLines(block: () -> Unit): List<String> {
    val original = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try {
        block()
    } finally {
        System.setOut(original)
    }
    return buffer.toString().lines().filter { it.isNotEmpty() }
}

class RegisteredActivityRule(private val activity: Class<out Activity>) : TestRule {
    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val application = RuntimeEnvironment.getApplication()
            shadowOf(application.packageManager).addActivityIfNotPresent(ComponentName(application, activity))
            base.evaluate()
        }
    }
}

fun textView(text: String): View = ComposeBuilder { context ->
    Text(text, context.modifier)
    ComposeResult.ok
}
