/*
 * Wraps a handle to a native Swift object so it can act as a view modifier. The handle is set at
 * construction, drives equality, hashing and the body, and is released once on finalization.
 */
package app.android

import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View
import skip.ui.ViewModifier

// View modifier backed by a native Swift peer; the body is produced on the Swift side.
class OfflineHint : ViewModifier, SwiftPeerBridged, SwiftProjecting {
    var Swift_peer: Long = swiftObjectNil

    constructor(Swift_peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = Swift_peer
    }

    /**
     * Runs when the object is collected; resetting the handle afterwards keeps later calls from
     * passing a released handle.
     */
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }

    override fun Swift_peer(): Long = Swift_peer

    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) {
            return false
        }
        // Any bridged object wrapping the same native handle counts as equal, even one of another
        // class.
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    override fun body(content: View): View {
        // When the native side returns no view, composition yields ComposeResult.ok and draws
        // nothing.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(Swift_peer: Long, content: View): View?

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(Swift_peer: Long)
}
