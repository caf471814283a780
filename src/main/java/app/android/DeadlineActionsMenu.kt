/*
 * Bridges a Swift view modifier that reads the model and navigator from the environment and owns
 * two pieces of state, completion and calendarDraft. On every Evaluate the environment entries are
 * looked up by the keys the peer gives and synced into it. Each state value is then fetched from
 * Compose's saveable storage and pushed back into the peer. After that, the base Evaluate runs and
 * body composes the view the peer returns.
 */
package app.android

import androidx.compose.runtime.saveable.Saver
import skip.bridge.SwiftObjectPointer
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

class DeadlineActionsMenu: skip.ui.ViewModifier, SwiftPeerBridged, SwiftProjecting {
    /**
     * This is the only link to the Swift object. finalize releases it and then resets it to
     * swiftObjectNil.
     */
    var Swift_peer: SwiftObjectPointer = swiftObjectNil

    constructor(Swift_peer: SwiftObjectPointer, marker: SwiftPeerMarker?) {
        this.Swift_peer = Swift_peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }
    private external fun Swift_release(Swift_peer: SwiftObjectPointer)

    override fun Swift_peer(): SwiftObjectPointer = Swift_peer

    // Pushes the current environment values and saveable state to the Swift peer before evaluating the modifier.
    @androidx.compose.runtime.Composable
    override fun Evaluate(content: View, context: skip.ui.ComposeContext, options: Int): List<Renderable> {
        // Environment entries are synced before the state, and everything is synced before
        // super.Evaluate, so the peer's body reads current values.
        Swift_initEnvironment_model(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_model(Swift_peer, value)
        }
        Swift_initEnvironment_navigator(Swift_peer).let {
            val value = EnvironmentValues.shared.bridged(it)
            Swift_syncEnvironment_navigator(Swift_peer, value)
        }
        // The init lambda runs only when no value is remembered or restored. It then seeds the
        // state from the peer's initial StateSupport, and later passes reuse the stored value,
        // saved through the context's stateSaver.
        androidx.compose.runtime.saveable.rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) {
            androidx.compose.runtime.mutableStateOf(value = Swift_initState_completion(peer = Swift_peer))
        }.let {
            // Reading it.value inside composition subscribes to the state, so a change to it
            // recomposes this modifier. The value read is then written into the peer.
            val value = it.value
            Swift_syncState_completion(Swift_peer, value)
        }
        // rememberSaveable matches restored values by call position, so swapping this block with
        // the completion block would restore each value into the other slot.
        androidx.compose.runtime.saveable.rememberSaveable(stateSaver = context.stateSaver as Saver<StateSupport, Any>) {
            androidx.compose.runtime.mutableStateOf(value = Swift_initState_calendarDraft(peer = Swift_peer))
        }.let {
            val value = it.value
            Swift_syncState_calendarDraft(Swift_peer, value)
        }
        return super.Evaluate(content, context, options)
    }

    /**
     * If the peer supplies no view, ComposeResult.ok is returned and nothing is drawn.
     */
    override fun body(content: View): View = ComposeBuilder { composectx: ComposeContext ->
        Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
    }

    private external fun Swift_initEnvironment_model(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_model(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_initEnvironment_navigator(peer: SwiftObjectPointer): String
    private external fun Swift_syncEnvironment_navigator(peer: SwiftObjectPointer, value: EnvironmentSupport)
    private external fun Swift_initState_completion(peer: SwiftObjectPointer): skip.ui.StateSupport
    private external fun Swift_syncState_completion(peer: SwiftObjectPointer, value: skip.ui.StateSupport)
    private external fun Swift_initState_calendarDraft(peer: SwiftObjectPointer): skip.ui.StateSupport
    private external fun Swift_syncState_calendarDraft(peer: SwiftObjectPointer, value: skip.ui.StateSupport)
    private external fun Swift_composableBody(peer: SwiftObjectPointer, content: View): View?

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    /**
     * Two objects are equal when they wrap the same peer pointer, whatever their class, and
     * hashCode follows the same pointer.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SwiftPeerBridged) {
            return Swift_peer == other.Swift_peer()
        } else {
            return false
        }
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_projectionImpl(options: Int): () -> Any

}
