/*
 * Hands the intents that start or reach the activity to the native notification handling, which decides
 * what each means to the app.
 */
package app.android

import android.content.Intent

class AndroidNotifications {
    companion object {
        fun received(intent: Intent) = Swift_Companion_received(intent)

        private external fun Swift_Companion_received(intent: Intent)
    }
}
