/*
 * Connects a Swift view modifier, held by a Long handle, to Compose. Each evaluation first
 * resolves an environment value named model through a key the peer supplies, then keeps three
 * confirmation states in saveable Compose state, syncing every holder into the peer before the
 * base evaluation runs. body asks the peer for its view, and finalize frees the handle.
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
import skip.ui.EnvironmentSupport
import skip.ui.EnvironmentValues
import skip.ui.Renderable
import skip.ui.StateSupport
import skip.ui.View
import skip.ui.ViewModifier

class InboxActionsModifier : ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * Native handle to the Swift object; finalize resets it to swiftObjectNil after release.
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
     * Equality and hashCode use only the handle, so wrappers sharing a peer are interchangeable as
     * keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int = Swift_peer.hashCode()

    @Composable
    override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // Environment and state live in Compose and are handed to the Swift peer on each evaluation
        val modelSupport = EnvironmentValues.shared.bridged(Swift_initEnvironment_model(Swift_peer))
        // The peer returns a String key, EnvironmentValues.shared.bridged turns it into an
        // EnvironmentSupport, and that holder is passed back so the peer reads the current
        // environment value; this is looked up anew on every evaluation rather than saved.
        Swift_syncEnvironment_model(Swift_peer, modelSupport)
        // rememberSaveable matches saved values by call position within the composition, so
        // reordering these three pairs would hand a restored holder to the wrong state.
        val rememberedConfirmingDelete = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_confirmingDelete(Swift_peer)) }
        Swift_syncState_confirmingDelete(Swift_peer, rememberedConfirmingDelete.value)
        // Each state is initialized from the peer only when no saved value exists, and synced on
        // every pass.
        val rememberedConfirmingBlock = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_confirmingBlock(Swift_peer)) }
        Swift_syncState_confirmingBlock(Swift_peer, rememberedConfirmingBlock.value)
        val rememberedConfirmingRemoveContact = rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) { mutableStateOf(Swift_initState_confirmingRemoveContact(Swift_peer)) }
        Swift_syncState_confirmingRemoveContact(Swift_peer, rememberedConfirmingRemoveContact.value)
        // All syncs run before the base evaluation, so the peer sees current holders when its body
        // is built.
        return super.Evaluate(content, context, options)
    }

    override fun body(content: View): View {
        // A null view from the peer ends in ComposeResult.ok, composing nothing.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    private external fun Swift_composableBody(peer: Long, content: View): View?
    private external fun Swift_initEnvironment_model(peer: Long): String
    private external fun Swift_initState_confirmingBlock(peer: Long): StateSupport
    private external fun Swift_initState_confirmingDelete(peer: Long): StateSupport
    private external fun Swift_initState_confirmingRemoveContact(peer: Long): StateSupport
    private external fun Swift_projectionImpl(options: Int): () -> Any
    private external fun Swift_release(peer: Long)
    private external fun Swift_syncEnvironment_model(peer: Long, holder: EnvironmentSupport)
    private external fun Swift_syncState_confirmingBlock(peer: Long, holder: StateSupport)
    private external fun Swift_syncState_confirmingDelete(peer: Long, holder: StateSupport)
    private external fun Swift_syncState_confirmingRemoveContact(peer: Long, holder: StateSupport)
}
