/*
 * Bridges a native Swift view modifier that keeps a state value named shown, holding that state in
 * Compose so it survives recomposition and saved-state restore. Evaluate remembers a StateSupport
 * seeded from the Swift peer and hands the current value back to the peer on every evaluation. It
 * then defers to super.Evaluate. body asks the peer for the modified view inside a ComposeBuilder,
 * the same way the other bridged modifiers do.
 */
package app.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Renderable
import skip.ui.StateSupport
import skip.ui.View
import skip.ui.ViewModifier

class CalendarMenu: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    var Swift_peer: Long = swiftObjectNil

    constructor(peer: Long, marker: SwiftPeerMarker) {
        Swift_peer = peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) {
            return false
        }
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        @Suppress("UNCHECKED_CAST")
        val shownState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) {
            mutableStateOf<StateSupport>(Swift_initState_shown(Swift_peer))
        }
        // Passing the state on every evaluation, before super.Evaluate, means the Swift side
        // always works with the value Compose holds, including one restored from saved state.
        Swift_syncState_shown(Swift_peer, shownState.value)
        return super.Evaluate(content, context, options)
    }

    override fun body(content: View): View {
        // The peer is asked for the view only when the builder composes; a null result composes
        // nothing and yields ComposeResult.ok.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }


    override fun Swift_peer(): Long {
        return Swift_peer
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_composableBody(peer: Long, content: View): View?

    private external fun Swift_initState_shown(peer: Long): StateSupport

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)

    private external fun Swift_syncState_shown(peer: Long, shown__wrappedValue: StateSupport)
}
