/*
 * Starts the app as Android would, under Robolectric: the manifest's Application loads the native stand-in,
 * and MainActivity runs through create, start and resume.
 */
package app.android

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startReachesResumedWithComposeContent() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
            assertTrue(content.getChildAt(0) is ComposeView)
        }
    }
}
