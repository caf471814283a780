/*
 * The bridged view modifiers and the background refresh run through their native peers (the stand-in), built
 * as the native side builds them, in Compose under Robolectric.
 */
package app.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import skip.bridge.SwiftPeerMarker
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View
import skip.ui.ViewModifier

/** Content wrapped in each of the given modifiers, the first one outermost. */
fun wrapped(content: View, modifiers: List<ViewModifier>): View = modifiers.foldRight(content) { modifier, inner ->
    ComposeBuilder { context ->
        modifier.Evaluate(inner, context, 0)
        // Evaluate's result is dropped and the builder reports ok regardless. Because foldRight
        // starts from the last modifier, listOf(A, B) gives A evaluated around a builder that
        // evaluates B around the content.
        ComposeResult.ok
    }
}

/**
 * Launched by the compose rule, this shows one CampusSurveyPrompt peer around "survey content", so
 * the recreation test has that content to find again.
 */
class SurveyActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CampusSurveyPrompt(21L, SwiftPeerMarker()).Evaluate(textView("survey content"), ComposeContext(), 0)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class BridgedPeersTest {
    /**
     * The rule is not annotated itself; it runs inside the chain below, so SurveyActivity is
     * registered with the package manager before the rule launches it.
     */
    private val compose = createAndroidComposeRule<SurveyActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(RegisteredActivityRule(SurveyActivity::class.java)).around(compose)

    /**
     * Replaces SurveyActivity's content and then looks for the innermost text. The test passes
     * only if every modifier in the list composes the content it wraps.
     */
    private fun assertShowsContentThrough(modifiers: List<ViewModifier>) {
        compose.activity.setContent {
            wrapped(textView("wrapped content"), modifiers).Compose(ComposeContext())
        }
        compose.onNodeWithText("wrapped content").assertExists()
    }

    @Test
    fun bodyOnlyModifiersShowTheirContent() {
        // One marker is shared and the handles are arbitrary numbers; each modifier is built
        // through its constructor that takes a peer handle and a marker.
        val marker = SwiftPeerMarker()
        assertShowsContentThrough(listOf(AttachmentPickers(1L, marker), CalendarSheet(2L, marker), OfflineHint(3L, marker), BadgeAccessibility(4L, marker)))
    }

    @Test
    fun environmentModifiersShowTheirContent() {
        val marker = SwiftPeerMarker()
        assertShowsContentThrough(listOf(WebBrowserChrome(1L, marker), CourseActionsModifier(2L, marker), MailComposerSheet(3L, marker),
            InboxSyncModifier(4L, marker), CourseLiveRefresh(5L, marker), DeadlineActionsModifier(6L, marker), ModuleActionsModifier(7L, marker)))
    }

    @Test
    fun stateModifiersShowTheirContent() {
        val marker = SwiftPeerMarker()
        assertShowsContentThrough(listOf(InboxSearchModifier<View>(1L, marker), DownloadFolderPicker(2L, marker), CalendarMenu(3L, marker),
            FileActionsModifier<View>(4L, marker)))
    }

    @Test
    fun environmentAndStateModifiersShowTheirContent() {
        val marker = SwiftPeerMarker()
        assertShowsContentThrough(listOf(InboxActionsModifier(1L, marker), MailActionsModifier(2L, marker), CampusSurveyPrompt(3L, marker),
            DeadlineActionsMenu(4L, marker), MailPasswordPrompt(5L, marker)))
    }

    @Test
    fun savedStateHoldersSurviveTheActivitysRecreation() {
        // The content is shown at launch. recreate destroys the activity and runs onCreate again,
        // after which the same text must still be found.
        compose.onNodeWithText("survey content").assertExists()
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("survey content").assertExists()
    }

    @Test
    fun backgroundRefreshReturnsOnceTheNativeSideCallsBack() {
        // withTimeout fails the test if refresh has not returned within 5000 ms. The captured
        // lines must be exactly refresh and then cancel.
        val lines = nativeLines {
            runBlocking { withTimeout(5_000) { AppAndroidBackground.shared.refresh() } }
            AppAndroidBackground.shared.cancel()
        }
        assertEquals(listOf("AppAndroidBackground.refresh", "AppAndroidBackground.cancel"), lines)
    }
}
