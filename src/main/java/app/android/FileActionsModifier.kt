/*
 * Bridges a Swift view modifier, identified by a Long handle, into Compose. On each evaluation the
 * peer's shared state holder is kept by rememberSaveable with the context's saver and passed back
 * to the peer, then the base evaluation proceeds. body defers to the peer for its view, and the
 * handle is released when the wrapper is finalized.
 */
package app.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.Renderable
import skip.ui.StateSupport
import skip.ui.View
import skip.ui.ViewModifier

class FileActionsModifier<More : View> : ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Swift object handle; swiftObjectNil after release.
     */
    var Swift_peer: Long = swiftObjectNil

    constructor(Swift_peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = Swift_peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }

    override fun Swift_peer(): Long = Swift_peer

    /**
     * Compares by peer handle only, so any SwiftPeerBridged with the same handle is equal;
     * hashCode agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // Compose holds the state and hands it to the Swift peer on each evaluation
        val rememberedShared = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_shared(Swift_peer)) }
        // The saved holder outlives recomposition and configuration changes, so the peer's initial
        // value is asked for only once, while this sync repeats every evaluation and must come
        // before super.Evaluate.
        Swift_syncState_shared(Swift_peer, rememberedShared.value)
        return super.Evaluate(content, context, options)
    }

    override fun body(content: View): View {
        // The peer's view is fetched each time the builder composes; a null view yields
        // ComposeResult.ok and no content.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(peer: Long, content: View): View?
    private external fun Swift_initState_shared(peer: Long): StateSupport
    private external fun Swift_projectionImpl(options: Int): () -> Any
    private external fun Swift_release(peer: Long)
    private external fun Swift_syncState_shared(peer: Long, holder: StateSupport)
}
