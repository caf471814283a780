/*
 * The Android application: on creation it loads the native module, then tells the shared app delegate
 * that the app has started, before any activity runs.
 */
package app.android

import android.app.Application

open class AppAndroidApplication: Application() {
    override fun onCreate() {
        super.onCreate()
        System.loadLibrary("AppAndroid")
        AppAndroidAppDelegate.shared.onInit()
    }
}
