/*
 * Bridges a Swift view modifier for a survey prompt, pushing Compose-held environment values and
 * state into its native peer before each evaluation. Evaluate first hands the peer three
 * environment values, then four saveable state holders, and only then runs the base evaluation.
 * Two holders are AppStorageSupport and two are StateSupport; the peer creates each once, and
 * Compose remembers and restores it afterwards. The body is built by the peer through
 * Swift_composableBody, and the peer handle is released on finalization and defines equality.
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
import skip.ui.AppStorageSupport
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EnvironmentSupport
import skip.ui.EnvironmentValues
import skip.ui.Renderable
import skip.ui.StateSupport
import skip.ui.View
import skip.ui.ViewModifier

class CampusSurveyPrompt: ViewModifier, SwiftPeerBridged, SwiftProjecting {
    @Composable public override fun Evaluate(content: View, context: ComposeContext, options: Int): List<Renderable> {
        // The peer names each environment key through its init function, and the shared
        // EnvironmentValues resolves that key to its current support object, which is handed back
        // to the peer on every evaluation.
        this.Swift_syncEnvironment_model(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_model(Swift_peer)))
        this.Swift_syncEnvironment_openURL(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_openURL(Swift_peer)))
        this.Swift_syncEnvironment_scenePhase(Swift_peer, EnvironmentValues.shared.bridged(Swift_initEnvironment_scenePhase(Swift_peer)))
        // rememberSaveable matches slots by call position, so these four blocks must keep their
        // order and run on every evaluation.
        run {
            val saver = context.stateSaver as Saver<AppStorageSupport, Any>
            // The init lambda calls into Swift only when no saved value exists; later
            // compositions, and restores after a configuration change, reuse the holder through
            // context.stateSaver.
            val _surveyID_stateValue = rememberSaveable(stateSaver = saver, init = { -> mutableStateOf(Swift_initState_surveyID(Swift_peer)) })
            this.Swift_syncState_surveyID(Swift_peer, _surveyID_stateValue.value)
        }
        run {
            val saver = context.stateSaver as Saver<AppStorageSupport, Any>
            val _answer_stateValue = rememberSaveable(stateSaver = saver, init = { -> mutableStateOf(Swift_initState_answer(Swift_peer)) })
            this.Swift_syncState_answer(Swift_peer, _answer_stateValue.value)
        }
        run {
            val saver = context.stateSaver as Saver<StateSupport, Any>
            val _asking_stateValue = rememberSaveable(stateSaver = saver, init = { -> mutableStateOf(Swift_initState_asking(Swift_peer)) })
            this.Swift_syncState_asking(Swift_peer, _asking_stateValue.value)
        }
        run {
            val saver = context.stateSaver as Saver<StateSupport, Any>
            val _askedThisLaunch_stateValue = rememberSaveable(stateSaver = saver, init = { -> mutableStateOf(Swift_initState_askedThisLaunch(Swift_peer)) })
            this.Swift_syncState_askedThisLaunch(Swift_peer, _askedThisLaunch_stateValue.value)
        }
        // Comes last so the base evaluation runs after the peer has received every current
        // environment value and state holder.
        return super.Evaluate(content, context, options)
    }

    public constructor(peer: Long, marker: SwiftPeerMarker?) {
        this.Swift_peer = peer
    }

    public var Swift_peer: Long = SwiftObjectNil

    /**
     * Runs at garbage collection; the reset leaves no freed handle behind for a later call.
     */
    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = SwiftObjectNil
    }

    override fun Swift_peer(): Long {
        return Swift_peer
    }

    /**
     * Equality and hashing both go by the peer handle alone, so two wrappers of one Swift object
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) return false
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    private external fun Swift_composableBody(peer: Long, content: View): View?

    public override fun body(content: View): View {
        // The peer builds the body from the given content on each composition; a null body
        // composes nothing.
        return ComposeBuilder { composectx: ComposeContext ->
            Swift_composableBody(Swift_peer, content)?.Compose(composectx) ?: ComposeResult.ok
        }
    }

    private external fun Swift_initEnvironment_model(peer: Long): String
    private external fun Swift_initEnvironment_openURL(peer: Long): String
    private external fun Swift_initEnvironment_scenePhase(peer: Long): String
    /**
     * These are called only from the rememberSaveable init lambdas, so the peer supplies each
     * starting holder at most once per saved slot.
     */
    private external fun Swift_initState_answer(peer: Long): AppStorageSupport
    private external fun Swift_initState_askedThisLaunch(peer: Long): StateSupport
    private external fun Swift_initState_asking(peer: Long): StateSupport
    private external fun Swift_initState_surveyID(peer: Long): AppStorageSupport
    private external fun Swift_release(peer: Long)
    override fun Swift_projection(options: Int): () -> Any? {
        return Swift_projectionImpl(options)
    }
    private external fun Swift_projectionImpl(options: Int): () -> Any?
    private external fun Swift_syncEnvironment_model(peer: Long, support: EnvironmentSupport?)
    private external fun Swift_syncEnvironment_openURL(peer: Long, support: EnvironmentSupport?)
    private external fun Swift_syncEnvironment_scenePhase(peer: Long, support: EnvironmentSupport?)
    /**
     * These receive the remembered holder on every evaluation, whether it was just created or
     * restored.
     */
    private external fun Swift_syncState_answer(peer: Long, stateValue: AppStorageSupport?)
    private external fun Swift_syncState_askedThisLaunch(peer: Long, stateValue: StateSupport?)
    private external fun Swift_syncState_asking(peer: Long, stateValue: StateSupport?)
    private external fun Swift_syncState_surveyID(peer: Long, stateValue: AppStorageSupport?)
}
