/*
 * Lets Compose render a modifier whose real logic lives in a Swift object, which this class
 * reaches through a peer pointer. On each Evaluate it reads the model and downloads environment
 * entries and passes them to the peer. It then calls the base Evaluate, which ends in body. body
 * asks the peer for the view to wrap around the given content.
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

class CourseActionsModifier: skip.ui.ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * finalize releases this handle and then resets it to swiftObjectNil, so a collected wrapper
     * holds no live handle.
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
        // The peer names the environment key it needs, and the shared environment supplies the
        // current value for it. Both entries are synced before super.Evaluate, so the Swift body
        // never sees values from an earlier pass.
        Swift_initEnvironment_model(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_model(Swift_peer, value)
        }
        Swift_initEnvironment_downloads(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_downloads(Swift_peer, value)
        }
        return super.Evaluate(content, context, options)
    }

    /**
     * When the peer returns null, the builder yields ComposeResult.ok and composes nothing for
     * this modifier.
     */
    override fun body(content: View): View = ComposeBuilder { composectx: ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
    }

    private external fun Swift_initEnvironment_model(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_initEnvironment_downloads(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_downloads(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_composableBody(peer: SwiftObjectPointer, content: View): View?

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    /**
     * Identity rests on the peer pointer alone. Any SwiftPeerBridged object wrapping the same
     * pointer compares equal, even one of another class, and hashCode agrees with this.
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
