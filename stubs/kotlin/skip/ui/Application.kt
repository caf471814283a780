/*
 * Stand-in for skip.ui's application root: UIApplication.launch registers the app's context, and
 * PresentationRoot composes its content in a Material 3 theme of the light or dark scheme.
 */
package skip.ui

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import skip.foundation.ProcessInfo

enum class ColorScheme {
    light,
    dark
}

class UIApplication {
    companion object {
        fun launch(activity: Activity) {
            ProcessInfo.processInfo.androidContext = activity.applicationContext
        }
    }
}

@Composable
fun PresentationRoot(defaultColorScheme: ColorScheme, context: ComposeContext, content: @Composable (ComposeContext) -> Unit) {
    val colorScheme = if (defaultColorScheme == ColorScheme.dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(colorScheme = colorScheme) {
        Surface(context.modifier.fillMaxSize(), color = colorScheme.background) {
            content(context.content())
        }
    }
}
