/*
 * Bridges a Swift view modifier that reads one environment value into Compose, delegating its body
 * to the Swift peer through external calls. Each evaluation asks the peer for the environment key
 * and looks up the matching support in the shared environment values. It hands that support back
 * to the peer before the default evaluation builds the body, so the body reads the current value.
 */
package app.android

import skip.ui.ViewModifier

class InboxSyncModifier(
    peer: skip.bridge.SwiftObjectPointer,
    marker: skip.bridge.SwiftPeerMarker?,
) : skip.ui.ViewModifier, skip.bridge.SwiftPeerBridged, skip.lib.SwiftProjecting {

    var Swift_peer: skip.bridge.SwiftObjectPointer = skip.bridge.SwiftObjectNil
    override fun Swift_peer(): skip.bridge.SwiftObjectPointer = Swift_peer
    // Releases the Swift peer once this object is collected
    fun finalize() {
        Swift_release(Swift_peer)
        // Clearing the field keeps the wrapper from holding a pointer that was already released.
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
        // The lookup result is nullable, and a null support is passed through unchanged; nothing
        // is cached, so the value is fetched again on every evaluation.
        val model_support = skip.ui.EnvironmentValues.shared.bridged(peer_model)
        Swift_syncEnvironment_model(Swift_peer, model_support)
        return super<ViewModifier>.Evaluate(content, context, options)
    }

    override fun body(content: skip.ui.View): skip.ui.View = skip.ui.ComposeBuilder { composectx: skip.ui.ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: skip.ui.ComposeResult.ok
    }
    private external fun Swift_composableBody(Swift_peer: skip.bridge.SwiftObjectPointer, content: skip.ui.View): skip.ui.View?
    private external fun Swift_initEnvironment_model(Swift_peer: skip.bridge.SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(Swift_peer: skip.bridge.SwiftObjectPointer, support: skip.ui.EnvironmentSupport?)
    private external fun Swift_release(Swift_peer: skip.bridge.SwiftObjectPointer)
    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    private external fun Swift_projectionImpl(options: Int): () -> Any
}
