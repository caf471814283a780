/*
 * Makes a native Swift view modifier usable as a Kotlin ViewModifier. body wraps the content in a
 * ComposeBuilder that asks the Swift peer for the modified view at compose time. The Long handle
 * is set at construction and released in finalize, and it is the only value that equals and
 * hashCode compare.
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

class AttachmentPickers: ViewModifier, SwiftPeerBridged, SwiftProjecting {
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

    override fun body(content: View): View {
        // The native call sits inside the builder, so it runs on each composition rather than once
        // when body is called.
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

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)
}
