/*
 * Runs a Swift view modifier from Compose that depends on both an environment value and one piece
 * of saveable state. The Kotlin wrapper owns only the peer pointer. Evaluation first resolves the
 * environment support from the key the peer supplies, then creates or restores the state cell and
 * passes both to the peer. Only after those two syncs does the default evaluation call body, which
 * asks the peer for its view.
 */
package app.android

import skip.ui.ViewModifier

class MailActionsModifier(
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
        val peer_model = Swift_initEnvironment_model(Swift_peer)
        // A missing environment entry yields null, which the peer receives as is.
        val model_support = skip.ui.EnvironmentValues.shared.bridged(peer_model)
        Swift_syncEnvironment_model(Swift_peer, model_support)
        // Swift state lives in saveable Compose state and is handed back to the peer on each evaluation
        val state_choosingFolder = androidx.compose.runtime.saveable.rememberSaveable(stateSaver = context.stateSaver as androidx.compose.runtime.saveable.Saver<skip.ui.StateSupport, Any>) {
            // The context's saver lets the cell be saved and restored across recreation; the
            // peer's initial state is read only when no remembered or restored value exists.
            androidx.compose.runtime.mutableStateOf(Swift_initState_choosingFolder(Swift_peer)) }
        Swift_syncState_choosingFolder(Swift_peer, state_choosingFolder.value)
        // Both syncs come first so the peer holds current values when the default evaluation
        // reaches body.
        return super<ViewModifier>.Evaluate(content, context, options)
    }

    override fun body(content: skip.ui.View): skip.ui.View = skip.ui.ComposeBuilder { composectx: skip.ui.ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: skip.ui.ComposeResult.ok
    }
    private external fun Swift_composableBody(Swift_peer: skip.bridge.SwiftObjectPointer, content: skip.ui.View): skip.ui.View?
    private external fun Swift_initEnvironment_model(Swift_peer: skip.bridge.SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(Swift_peer: skip.bridge.SwiftObjectPointer, support: skip.ui.EnvironmentSupport?)
    private external fun Swift_initState_choosingFolder(Swift_peer: skip.bridge.SwiftObjectPointer): skip.ui.StateSupport
    private external fun Swift_syncState_choosingFolder(Swift_peer: skip.bridge.SwiftObjectPointer, support: skip.ui.StateSupport)
    private external fun Swift_release(Swift_peer: skip.bridge.SwiftObjectPointer)
    /**
     * Projection is delegated wholesale to the native side, with options passed through unchanged.
     */
    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    private external fun Swift_projectionImpl(options: Int): () -> Any
}
