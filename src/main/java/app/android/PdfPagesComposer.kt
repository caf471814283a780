/*
 * Shows every page of a PDF file on disk as a scrolling column of bitmaps. Compose opens a
 * renderer once per path and closes it when the composition leaves or the path changes. It asks
 * renderPage for each visible page at the measured width, and renderPage locks the renderer so
 * page opens never overlap.
 */
package app.android

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.io.File
import kotlin.math.max
import skip.ui.ComposeContext
import skip.ui.ContentComposer

/// Renders a local PDF file with the platform's `PdfRenderer`, all pages stacked in a vertical
/// `LazyColumn`.
class PdfPagesComposer(private val path: String) : ContentComposer {

    @Composable
    override fun Compose(context: ComposeContext) {
        // `PdfRenderer` needs a seekable, locally-accessible `ParcelFileDescriptor`; the `path` is a
        // local file on disk.
        val renderer = remember(path) {
            // Any failure opening or parsing the file, including a missing file, yields null, and
            // then nothing is drawn; a descriptor opened for a file that isn't a PDF is closed.
            var descriptor: ParcelFileDescriptor? = null
            try {
                descriptor = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
                PdfRenderer(descriptor)
            } catch (e: Throwable) {
                descriptor?.close()
                null
            }
        }
        // Keyed on the renderer, so a new path closes the previous renderer; the safe call skips a
        // null one.
        DisposableEffect(renderer) {
            onDispose { renderer?.close() }
        }
        if (renderer == null) {
            return
        }

        // Render each page at the full viewport width and let its height adapt to the page's
        // own aspect ratio.
        BoxWithConstraints(context.modifier.fillMaxSize()) {
            // Constraints are in pixels, so pages are rasterized at device resolution.
            val renderWidth = constraints.maxWidth
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only pages scrolled into view are composed, so bitmaps are created on demand.
                items(renderer.pageCount) { i ->
                    // A page is rendered once per width and index, not on every recomposition.
                    val bitmap = remember(renderWidth, i) { renderPage(renderer, i, renderWidth) }
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "${i + 1} / ${renderer.pageCount}",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }

    private fun renderPage(renderer: PdfRenderer, index: Int, targetWidth: Int): Bitmap {
        synchronized(renderer) {
            renderer.openPage(index).use { page ->
                val targetHeight: Int = max(1, page.height * targetWidth / page.width)
                val bitmap: Bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                // Pages may leave areas unpainted, so the bitmap starts white instead of
                // transparent.
                bitmap.eraseColor(android.graphics.Color.WHITE)
                // A null clip and transform scale the whole page to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // Returning inside use still closes the page before the lock is released.
                return bitmap
            }
        }
    }
}
