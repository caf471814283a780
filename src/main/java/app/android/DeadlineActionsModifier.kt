/*
 * Presents a Swift modifier to Compose through a peer pointer, with the model as its only
 * environment input. Evaluate resolves the model by the key the peer reports and pushes it to the
 * peer before running the base Evaluate. That base call ends in body, which composes the peer's
 * view around the content.
 */
package app.android

import skip.bridge.SwiftObjectPointer
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EnvironmentSupport
import skip.ui.EnvironmentValues
import skip.ui.Renderable
import skip.ui.View

class DeadlineActionsModifier: skip.ui.ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * The constructor sets this handle, and finalize releases it and then resets it to
     * swiftObjectNil.
     */
    var Swift_peer: SwiftObjectPointer = swiftObjectNil

    constructor(Swift_peer: SwiftObjectPointer, marker: SwiftPeerMarker?) {
        this.Swift_peer = Swift_peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }
    private external fun Swift_release(Swift_peer: SwiftObjectPointer)

    override fun Swift_peer(): SwiftObjectPointer = Swift_peer

    // Pushes the current environment value to the Swift peer before evaluating the modifier.
    @androidx.compose.runtime.Composable
    override fun Evaluate(content: View, context: skip.ui.ComposeContext, options: Int): List<Renderable> {
        // The string is the environment key the peer wants. Its current value is resolved here and
        // written back before super.Evaluate runs.
        Swift_initEnvironment_model(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_model(Swift_peer, value)
        }
        return super.Evaluate(content, context, options)
    }

    /**
     * A null view from the peer gives ComposeResult.ok, with nothing composed.
     */
    override fun body(content: View): View = ComposeBuilder { composectx: ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
    }

    private external fun Swift_initEnvironment_model(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_composableBody(peer: SwiftObjectPointer, content: View): View?

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    /**
     * Matching by peer pointer means any bridged wrapper of the same Swift object counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SwiftPeerBridged) {
            return Swift_peer == other.Swift_peer()
        } else {
            return false
        }
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_projectionImpl(options: Int): () -> Any

}
