/*
 * Bridges a Swift sheet modifier into Compose that depends on one environment value and keeps no
 * Compose state of its own. Each evaluation fetches the environment key from the peer, resolves it
 * against the shared environment values and syncs the result into the peer. It then lets the
 * default evaluation call body, which composes whatever view the peer returns.
 */
package app.android

import skip.ui.ViewModifier

class MailComposerSheet(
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
        // Equality and hashing rely solely on the peer pointer, so two wrappers around one Swift
        // instance are interchangeable in collections.
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    @androidx.compose.runtime.Composable
    override fun Evaluate(content: skip.ui.View, context: skip.ui.ComposeContext, options: Int): List<skip.ui.Renderable> {
        val peer_model = Swift_initEnvironment_model(Swift_peer)
        val model_support = skip.ui.EnvironmentValues.shared.bridged(peer_model)
        Swift_syncEnvironment_model(Swift_peer, model_support)
        // The environment sync comes first so the peer holds the current value when body is
        // reached.
        return super<ViewModifier>.Evaluate(content, context, options)
    }

    /**
     * A null view from the peer composes nothing and still reports ok.
     */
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
