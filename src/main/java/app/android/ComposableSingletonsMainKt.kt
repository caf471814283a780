/*
 * Holds two composable lambdas: one syncs system bars with the theme and centers the app's root
 * view in a full-size box, the other draws the presentation root inside a saveable-state scope
 * that it clears after each composition.
 */
package app.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import skip.ui.ComposeContext

object ComposableSingletonsMainKt {

    internal val centeredRootView: @Composable (ComposeContext) -> Unit = { ctx: ComposeContext ->
        SyncSystemBarsWithTheme()
        val content = ctx.content()
        Box(ctx.modifier.fillMaxSize(), Alignment.Center) {
            // A new root view is built on every recomposition and composed with the outer
            // context's content.
            AppAndroidRootView().Compose(content)
        }
    }

    internal val presentationRootWithSavedState: @Composable () -> Unit = {
        val saveableStateHolder = rememberSaveableStateHolder()
        saveableStateHolder.SaveableStateProvider(true) {
            // The key true given to SaveableStateProvider must match the one passed to removeState
            // below.
            PresentationRootView(ComposeContext())
            // Clear the saved state of the presentation root after each composition
            SideEffect { saveableStateHolder.removeState(true) }
        }
    }
}
