/*
 * Wraps a Swift peer so that Compose can apply it as a view modifier that tracks the model and the
 * scene phase. Evaluate looks up both environment entries by the keys the peer reports and syncs
 * them into the peer. Only then does it hand off to the base Evaluate, which composes whatever
 * view the peer builds around the content.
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

class CourseLiveRefresh: skip.ui.ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Set once by the constructor, the handle is used by every native call below. finalize
     * releases it and then resets it to swiftObjectNil.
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

    // Pushes the current environment values to the Swift peer before evaluating the modifier.
    @androidx.compose.runtime.Composable
    override fun Evaluate(content: View, context: skip.ui.ComposeContext, options: Int): List<Renderable> {
        // Each block asks the peer for a key, resolves that key in EnvironmentValues.shared and
        // writes the result back. The peer therefore holds fresh model and scenePhase values
        // whenever its body is requested.
        Swift_initEnvironment_model(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_model(Swift_peer, value)
        }
        Swift_initEnvironment_scenePhase(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_scenePhase(Swift_peer, value)
        }
        return super.Evaluate(content, context, options)
    }

    /**
     * A null view from the peer yields ComposeResult.ok, so the content is then not composed at
     * all.
     */
    override fun body(content: View): View = ComposeBuilder { composectx: ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
    }

    private external fun Swift_initEnvironment_model(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_initEnvironment_scenePhase(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_scenePhase(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_composableBody(peer: SwiftObjectPointer, content: View): View?

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    /**
     * Equality compares peer pointers with any SwiftPeerBridged, and hashCode uses the same
     * pointer, so the two stay consistent.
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
