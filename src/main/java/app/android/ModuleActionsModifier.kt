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
 * A view modifier backed by a native Swift object through the Long handle in Swift_peer. Its
 * Kotlin methods only pass that handle to external functions. Each evaluation fetches the
 * navigator and the model environment keys from the peer, resolves each key to its environment
 * support and hands that back before the normal modifier evaluation. No saveable state is kept on
 * this side. The body renders whatever view the peer builds around the content. Identity comes
 * only from the handle.
 */
class ModuleActionsModifier: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    var Swift_peer: Long = SwiftObjectNil

    constructor(peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = peer
    }

    // Releases the native Swift peer once this object is collected
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = SwiftObjectNil
    }

    override fun Swift_peer(): Long = Swift_peer

    override fun equals(other: Any?): Boolean {
        // Two bridged objects are equal when their handles match, whatever their classes.
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    override fun body(content: View): View {
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // Each environment value is a three-step round trip: get the key from the peer, resolve it
        // against the shared EnvironmentValues, then hand the support back.
        val navigatorKey = Swift_initEnvironment_navigator(Swift_peer)
        val navigatorSupport = EnvironmentValues.shared.bridged(navigatorKey)
        Swift_syncEnvironment_navigator(Swift_peer, navigatorSupport)
        val modelKey = Swift_initEnvironment_model(Swift_peer)
        val modelSupport = EnvironmentValues.shared.bridged(modelKey)
        Swift_syncEnvironment_model(Swift_peer, modelSupport)
        // Both environments are synced before this call, so the peer has them before the body is
        // built.
        return super.Evaluate(content, context, options)
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(peer: Long, content: View): View?

    private external fun Swift_initEnvironment_model(peer: Long): String

    private external fun Swift_initEnvironment_navigator(peer: Long): String

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)

    private external fun Swift_syncEnvironment_model(peer: Long, support: EnvironmentSupport)

    private external fun Swift_syncEnvironment_navigator(peer: Long, support: EnvironmentSupport)
}
