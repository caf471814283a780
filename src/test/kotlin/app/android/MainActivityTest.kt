/*
 * Starts the app as Android would, under Robolectric: the manifest's Application loads the native stand-in,
 * MainActivity runs through its life, and what the native side is told shows in the lines it prints.
 */
package app.android

import android.content.Intent
import android.content.res.Configuration
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import skip.foundation.Bundle
import skip.foundation.ProcessInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startReachesResumedWithComposeRootAndDarkStatusBarIcons() {
        // setup drives the activity to resumed, so the lifecycle, the content view and the status
        // bar can all be read directly.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
            assertTrue(content.getChildAt(0) is ComposeView)
            assertSame(activity.applicationContext, ProcessInfo.processInfo.androidContext)
            assertTrue(ShadowLog.getLogs().any { it.msg == "starting activity" })
            // Under the default configuration, isAppearanceLightStatusBars is true, which means
            // dark icons on a light bar.
            assertTrue(WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars)
        }
    }

    @Test
    @Config(qualifiers = "night")
    fun darkSchemeGivesLightStatusBarIcons() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertFalse(WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars)
        }
    }

    @Test
    fun applicationStartAndLifecycleReachTheNativeSide() {
        // Robolectric creates the manifest's Application, so the cast holds. Calling onCreate
        // again reports onInit once more, and that single line is all that is captured.
        val application = RuntimeEnvironment.getApplication() as AppAndroidApplication
        assertEquals(listOf("AppAndroidAppDelegate.onInit"), nativeLines { application.onCreate() })
        val lines = nativeLines {
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                controller.configurationChange(Configuration(controller.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
                controller.get().onLowMemory()
                controller.pause().stop().destroy()
            }
        }
        // Only AppAndroidAppDelegate lines are kept, with the prefix stripped, e.g.
        // "AppAndroidAppDelegate.onResume" becomes "onResume". Both their order and their count
        // must match.
        assertEquals(listOf("onLaunch", "onResume", "onConfigurationChanged", "onLowMemory", "onPause", "onStop", "onDestroy"),
            lines.filter { it.startsWith("AppAndroidAppDelegate.") }.map { it.substringAfter('.') })
        // The launch intent reaches notifications before any delegate call; its Intent text names
        // the component as cmp=app.android/.MainActivity.
        assertTrue(lines.first().startsWith("AndroidNotifications.received Intent { cmp=app.android/.MainActivity"))
    }

    @Test
    fun newIntentBecomesTheActivityIntentAndReachesNotifications() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val intent = Intent("app.android.OPEN").putExtra("id", 7)
            // Only newIntent runs inside the capture, so exactly one line may carry
            // act=app.android.OPEN.
            val lines = nativeLines { controller.newIntent(intent) }
            // The activity's intent must be replaced by the very object passed in.
            assertSame(intent, controller.get().intent)
            assertEquals(1, lines.count { it.startsWith("AndroidNotifications.received Intent { act=app.android.OPEN") })
        }
    }

    @Test
    fun moduleBundleIsTheBundleOfThisModule() {
        // The generated accessor must hand out the same object as Bundle.module.
        assertSame(Bundle.module, _ModuleBundleAccessor_AppAndroid().moduleBundle)
    }
}
