/*
 * Wraps a native Swift view modifier so Compose can run it: the Kotlin object holds only a pointer
 * to its Swift peer and forwards body building, state and projection to external functions. On
 * each evaluation a saveable Compose state cell is created once from the peer and then synced back
 * into it. The default evaluation runs only after that, so the Swift body always sees the
 * remembered state.
 */
package app.android

import skip.ui.ViewModifier

class InboxSearchModifier<Actions : skip.ui.View>(
    peer: skip.bridge.SwiftObjectPointer,
    marker: skip.bridge.SwiftPeerMarker?,
) : skip.ui.ViewModifier, skip.bridge.SwiftPeerBridged, skip.lib.SwiftProjecting {

    var Swift_peer: skip.bridge.SwiftObjectPointer = skip.bridge.SwiftObjectNil
    override fun Swift_peer(): skip.bridge.SwiftObjectPointer = Swift_peer
    // Releases the Swift peer once this object is collected
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = skip.bridge.SwiftObjectNil
    }

    init {
        Swift_peer = peer
    }

    /**
     * Identity is the peer pointer alone, so any bridged object wrapping the same Swift instance
     * compares equal, even one of another class. hashCode uses the same pointer to stay consistent
     * with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is skip.bridge.SwiftPeerBridged) {
            return false
        }
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    @androidx.compose.runtime.Composable
    override fun Evaluate(content: skip.ui.View, context: skip.ui.ComposeContext, options: Int): List<skip.ui.Renderable> {
        // Swift state lives in saveable Compose state and is handed back to the peer on each evaluation
        val state_presented = androidx.compose.runtime.saveable.rememberSaveable(stateSaver = context.stateSaver as androidx.compose.runtime.saveable.Saver<skip.ui.StateSupport, Any>) {
            // The initializer runs only on first composition or when nothing was saved; later
            // passes reuse the remembered value.
            androidx.compose.runtime.mutableStateOf(Swift_initState_presented(Swift_peer)) }
        Swift_syncState_presented(Swift_peer, state_presented.value)
        return super<ViewModifier>.Evaluate(content, context, options)
    }

    /**
     * If the peer yields no body view, nothing is composed and ok is returned.
     */
    override fun body(content: skip.ui.View): skip.ui.View = skip.ui.ComposeBuilder { composectx: skip.ui.ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: skip.ui.ComposeResult.ok
    }
    private external fun Swift_composableBody(Swift_peer: skip.bridge.SwiftObjectPointer, content: skip.ui.View): skip.ui.View?
    private external fun Swift_initState_presented(Swift_peer: skip.bridge.SwiftObjectPointer): skip.ui.StateSupport
    private external fun Swift_syncState_presented(Swift_peer: skip.bridge.SwiftObjectPointer, support: skip.ui.StateSupport)
    private external fun Swift_release(Swift_peer: skip.bridge.SwiftObjectPointer)
    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    private external fun Swift_projectionImpl(options: Int): () -> Any
}
