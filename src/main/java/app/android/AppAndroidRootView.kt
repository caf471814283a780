/*
 * The app's root view, backed by a native Swift view through a Long handle: constructing it from Kotlin
 * makes a new peer, and each composition asks the peer for the body to compose; a null body composes
 * nothing. ContentView names the same view.
 */
package app.android

import androidx.compose.runtime.Composable
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

typealias ContentView = AppAndroidRootView

class AppAndroidRootView: View, SwiftPeerBridged, SwiftProjecting {
    var Swift_peer: Long = swiftObjectNil

    constructor() {
        Swift_peer = Swift_constructor()
    }

    constructor(peer: Long, marker: SwiftPeerMarker?) {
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

    @Composable
    override fun Compose(context: ComposeContext): ComposeResult {
        return Swift_composableBody(Swift_peer)?.Compose(context) ?: ComposeResult.ok
    }

    override fun Swift_peer(): Long {
        return Swift_peer
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_constructor(): Long

    private external fun Swift_composableBody(peer: Long): View?

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)
}
