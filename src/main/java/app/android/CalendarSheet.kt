/*
 * Wraps a Swift view modifier for Compose: the object holds only a native peer handle, leaves
 * evaluation to the base ViewModifier, asks the peer for its body on each composition and frees
 * the peer when garbage-collected.
 */
package app.android

import androidx.compose.runtime.Composable
import skip.bridge.SwiftObjectNil
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.lib.SwiftProjecting
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Renderable
import skip.ui.View
import skip.ui.ViewModifier

class CalendarSheet: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    @Composable public override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        return super.Evaluate(content, context, options)
    }

    public constructor(peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = peer
    }

    public var Swift_peer: Long = SwiftObjectNil

    /**
     * Runs at garbage collection; resetting the handle to SwiftObjectNil means a repeated call
     * passes that value to Swift_release rather than the freed handle.
     */
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = SwiftObjectNil
    }

    override fun Swift_peer(): Long {
        return Swift_peer
    }

    private external fun Swift_composableBody(peer: Long, content: View): View?

    public override fun body(content: View): View {
        // Each composition fetches the body from the Swift peer for the given content; a null
        // result composes nothing and reports ComposeResult.ok.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any? {
        return Swift_projectionImpl(options)
    }
    private external fun Swift_projectionImpl(options: Int): () -> Any?

    private external fun Swift_release(peer: Long)

    /**
     * Any bridged object with the same peer handle counts as equal, even one of another class;
     * hashCode uses the same handle so the two agree.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }
}
