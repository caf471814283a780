/*
 * Stand-in for the core of skip.ui on real Jetpack Compose: a View composes itself into a ComposeContext
 * (whose modifier and state saver travel down the tree), a ComposeBuilder is a View made of a composable
 * block, and a ViewModifier's Evaluate composes the view that its body builds around the content.
 */
package skip.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier
import java.util.IdentityHashMap

/// What a view's evaluation leaves for its container to render.
interface Renderable

class ComposeResult {
    companion object {
        val ok = ComposeResult()
    }
}

class ComposeContext(val modifier: Modifier = Modifier, val stateSaver: Saver<Any, Any> = ComposeStateSaver) {
    /// The context for the content of a view that has applied this context's modifier itself.
    fun content(modifier: Modifier = Modifier): ComposeContext = ComposeContext(modifier, stateSaver)
}

/// Saves state holders, which can't be parcelled, by a key into saved instance state, and keeps the holder
/// under that key in memory, so that it survives recomposition and the activity's recreation.
internal object ComposeStateSaver : Saver<Any, Any> {
    private val values = mutableMapOf<String, Any>()
    private val keys = IdentityHashMap<Any, String>()

    override fun SaverScope.save(value: Any): Any = synchronized(this@ComposeStateSaver) {
        keys.getOrPut(value) {
            val key = "skip.ui.state." + keys.size
            values[key] = value
            key
        }
    }

    override fun restore(value: Any): Any? = synchronized(this) { values[value] }
}

interface View {
    @Composable
    fun Compose(context: ComposeContext): ComposeResult

    /// This view with the context's modifier passed through the given function.
    fun composeModifier(modifier: (Modifier) -> Modifier): View = ComposeBuilder { context ->
        Compose(context.content(modifier(context.modifier)))
    }
}

class ComposeBuilder(private val view: @Composable (ComposeContext) -> ComposeResult) : View {
    @Composable
    override fun Compose(context: ComposeContext): ComposeResult = view(context)
}

interface ViewModifier {
    fun body(content: View): View

    /// Composes the modified view; nothing is left for a container to render.
    @Composable
    fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        body(content).Compose(context)
        return listOf()
    }
}

/// Changes a view without a peer of its own.
interface ContentModifier {
    fun modify(view: View): View
}

/// Composes content of its own into a context.
interface ContentComposer {
    @Composable
    fun Compose(context: ComposeContext)
}
