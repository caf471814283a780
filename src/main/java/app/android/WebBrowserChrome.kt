/*
 * Wraps a handle to a native object as a view modifier for Compose rendering. Evaluate reads the
 * openURL environment value from the peer, bridges it through EnvironmentValues.shared and writes
 * it back to the peer before the default evaluation runs. body then asks the peer for its content
 * each time it is composed. Equality and hashing follow the handle, and finalize releases the
 * native object.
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
import skip.ui.EnvironmentSupport
import skip.ui.EnvironmentValues
import skip.ui.Renderable
import skip.ui.View
import skip.ui.ViewModifier

/**
 * Kotlin peer of a native view modifier whose body and `openURL` environment value are supplied by the native side.
 */
class WebBrowserChrome: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Handle to the native object; it is set to SwiftObjectNil once finalize has released it.
     */
    var Swift_peer: Long = SwiftObjectNil

    constructor(Swift_peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = Swift_peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = SwiftObjectNil
    }

    override fun Swift_peer(): Long = Swift_peer

    override fun equals(other: Any?): Boolean {
        // Any bridged object with the same handle counts as equal, even one of another class.
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // Bridge the native openURL environment value before evaluating
        val environment_openURL = Swift_initEnvironment_openURL(Swift_peer)
        // The value is bridged and synced back ahead of super.Evaluate, so the peer holds it
        // before default evaluation begins.
        val support = EnvironmentValues.shared.bridged(environment_openURL)
        Swift_syncEnvironment_openURL(Swift_peer, support)
        return super.Evaluate(content, context, options)
    }

    override fun body(content: View): View {
        // If the peer returns no view, the builder yields ComposeResult.ok and composes nothing.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(swiftPeer: Long, content: View): View?
    private external fun Swift_initEnvironment_openURL(swiftPeer: Long): String
    private external fun Swift_projectionImpl(options: Int): () -> Any
    private external fun Swift_release(swiftPeer: Long)
    private external fun Swift_syncEnvironment_openURL(swiftPeer: Long, value: EnvironmentSupport?)
}
