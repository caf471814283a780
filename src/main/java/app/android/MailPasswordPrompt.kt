/*
 * A view modifier whose behaviour lives in a native Swift object, reached through the Long handle
 * in Swift_peer that every external call receives. Each evaluation reads the model environment key
 * from the peer, looks up the matching environment support and hands it back. It then creates or
 * restores the password and failure state holders and pushes their current values to the peer
 * before the usual modifier evaluation. The body forwards the wrapped content to the peer and
 * renders whatever view it returns. Equality and hashing depend only on the handle.
 */
package app.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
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
import skip.ui.StateSupport
import skip.ui.View
import skip.ui.ViewModifier

class MailPasswordPrompt: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Starts as SwiftObjectNil and is set back to it in finalize, so a released wrapper never
     * keeps a stale handle.
     */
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
        // Any SwiftPeerBridged with the same handle counts as equal, even one of another class,
        // and hashCode stays consistent because it also uses only the handle.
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
        val modelKey = Swift_initEnvironment_model(Swift_peer)
        val modelSupport = EnvironmentValues.shared.bridged(modelKey)
        Swift_syncEnvironment_model(Swift_peer, modelSupport)
        // The init lambda runs only when nothing is remembered or restored, so the peer's initial
        // password value is read once. Later compositions reuse the holder, and the context's
        // stateSaver carries it across saved instance state.
        val passwordState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) {
            mutableStateOf(Swift_initState_password(Swift_peer))
        }
        // Syncing on every evaluation hands the peer the live holder, including one restored from
        // saved state rather than freshly created.
        Swift_syncState_password(Swift_peer, passwordState.value)
        val failureState = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) {
            mutableStateOf(Swift_initState_failure(Swift_peer))
        }
        Swift_syncState_failure(Swift_peer, failureState.value)
        // Environment and state are synced first, so the peer has them before the body is built.
        return super.Evaluate(content, context, options)
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(peer: Long, content: View): View?

    private external fun Swift_initEnvironment_model(peer: Long): String

    private external fun Swift_initState_failure(peer: Long): StateSupport

    private external fun Swift_initState_password(peer: Long): StateSupport

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)

    private external fun Swift_syncEnvironment_model(peer: Long, support: EnvironmentSupport)

    private external fun Swift_syncState_failure(peer: Long, value: StateSupport)

    private external fun Swift_syncState_password(peer: Long, value: StateSupport)
}
