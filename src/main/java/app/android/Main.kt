/*
 * Sets up the Compose root, which picks a dark or light scheme from the system setting and keeps
 * the system bar styles matched to the theme's background. It also holds the shared logger used by
 * the activity.
 */
package app.android

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import skip.foundation.SkipLogger
import skip.ui.ColorScheme
import skip.ui.ComposeContext
import skip.ui.PresentationRoot

@Composable fun SyncSystemBarsWithTheme() {
    // A background with luminance below 0.5 counts as dark. A black background has luminance 0, so
    // it is dark.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val lightScrim = android.graphics.Color.argb(0xb3, 0xFF, 0xFF, 0xFF)
    val darkScrim = android.graphics.Color.argb(0xb3, 0x1b, 0x1b, 0x1f)
    // The status bar stays transparent in both themes. Only the dark or light icon style changes.
    val statusStyle = if (isDark) SystemBarStyle.dark(android.graphics.Color.TRANSPARENT) else SystemBarStyle.light(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT)
    val navigationStyle = if (isDark) SystemBarStyle.dark(darkScrim) else SystemBarStyle.light(lightScrim, darkScrim)
    // If the context is not a ComponentActivity, this is null and no bar style is applied.
    val activity = LocalContext.current as? ComponentActivity
    // The effect runs again only when statusStyle changes. The empty onDispose leaves the last
    // applied styles in place.
    DisposableEffect(statusStyle) {
        activity?.enableEdgeToEdge(statusStyle, navigationStyle)
        onDispose {
        }
    }
}

@Composable fun PresentationRootView(context: ComposeContext) {
    val isDark = isSystemInDarkTheme()
    val colorScheme = if (isDark) ColorScheme.dark else ColorScheme.light
    PresentationRoot(colorScheme, context = context) { ctx ->
        SyncSystemBarsWithTheme()
        ContentView().Compose(ctx)
    }
}

val logger = SkipLogger(subsystem = "app.android", category = "AppAndroid")
