/*
 * Wraps a Swift modifier object, reached through a Long handle, so Compose can apply it to a view.
 * Evaluate keeps the peer's failure state in saveable Compose state and hands it to the peer
 * before the normal evaluation runs. The view tree itself comes from the peer when body composes,
 * and finalize releases the handle.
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

class DownloadFolderPicker : ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Native handle to the Swift object, reset to swiftObjectNil once finalize has released it.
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
     * Equality and hashCode both rest on the handle alone, so two wrappers of any bridged class
     * that hold the same peer compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // Compose holds the state and hands it to the Swift peer on each evaluation
        val rememberedFailure = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_failure(Swift_peer)) }
        // The rememberSaveable initializer runs only when nothing was saved, so the peer's initial
        // holder is taken once and the restored one afterwards; the sync precedes super.Evaluate
        // so the peer already has it.
        Swift_syncState_failure(Swift_peer, rememberedFailure.value)
        return super.Evaluate(content, context, options)
    }

    override fun body(content: View): View {
        // When the peer returns no view, the builder reports ComposeResult.ok and composes
        // nothing.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(peer: Long, content: View): View?
    private external fun Swift_initState_failure(peer: Long): StateSupport
    private external fun Swift_projectionImpl(options: Int): () -> Any
    private external fun Swift_release(peer: Long)
    private external fun Swift_syncState_failure(peer: Long, holder: StateSupport)
}
