/*
 * Android entry activity that starts the app runtime, hands launch and later intents to
 * notification handling, and installs the Compose root. It forwards most lifecycle callbacks to
 * the shared app delegate, always after the platform's super call.
 */
package app.android

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import skip.ui.ComposeContext
import skip.ui.UIApplication

open class MainActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.info("starting activity")

        // This runs before setContent, so the runtime is launched before the content root is set.
        UIApplication.launch(this)

        // Handles the intent that created the activity. Intents that arrive later go through
        // onNewIntent.
        AndroidNotifications.received(intent)

        enableEdgeToEdge()
        setContent {
            PresentationRootView(ComposeContext())
        }

        // onLaunch runs only after the content is set.
        AppAndroidAppDelegate.shared.onLaunch()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        AndroidNotifications.received(intent)
    }

    override fun onStart() {
        logger.info("onStart")
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        AppAndroidAppDelegate.shared.onResume()
    }

    override fun onPause() {
        super.onPause()
        AppAndroidAppDelegate.shared.onPause()
    }

    override fun onStop() {
        super.onStop()
        AppAndroidAppDelegate.shared.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppAndroidAppDelegate.shared.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppAndroidAppDelegate.shared.onConfigurationChanged()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppAndroidAppDelegate.shared.onLowMemory()
    }

    override fun onRestart() {
        logger.info("onRestart")
        super.onRestart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        logger.info("onRestoreInstanceState")
        super.onRestoreInstanceState(bundle)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is logged here. The grant results are not inspected.
        logger.info("onRequestPermissionsResult: " + requestCode)
    }

   companion object {
   }
}
