/*
 * A plain stand-in for Android's PDF renderer, which can't run under Robolectric (its native document
 * handling is absent there), registered for every test run in robolectric.properties. It reads the page count
 * and each page's size (its MediaBox, or the one it inherits, in points) from an uncompressed PDF file, and
 * throws as the platform does for a file that is no PDF. It draws nothing: a rendered bitmap stays as the caller
 * prepared it.
 */
package stubs.robolectric

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.roundToInt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    private var pageSizes: List<Pair<Int, Int>> = listOf()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) {
            throw IOException("file not in PDF format or corrupted")
        }
        val mediaBox = Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s*]""")
        fun size(box: MatchResult) = box.groupValues.drop(1).map { it.toDouble() }.let { (x0, y0, x1, y1) ->
            Pair((x1 - x0).roundToInt(), (y1 - y0).roundToInt())
        }
        val inherited = mediaBox.find(text)?.let(::size) ?: Pair(612, 792)
        val pageObject = Regex("""/Type\s*/Page(?![A-Za-z])""")
        pageSizes = text.split("endobj").filter { pageObject.containsMatchIn(it) }.map { mediaBox.find(it)?.let(::size) ?: inherited }
        this.input = input
    }

    @Implementation
    protected fun getPageCount(): Int = pageSizes.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        if (index !in pageSizes.indices) {
            throw IllegalArgumentException("Invalid page index")
        }
        val page: PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer), ClassParameter.from(Int::class.javaPrimitiveType, index))
        Shadow.extract<ShadowPdfRendererPage>(page).size = pageSizes[index]
        return page
    }

    @Implementation
    protected fun close() {
        input.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    internal var size = Pair(0, 0)

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
    }

    @Implementation
    protected fun getWidth(): Int = size.first

    @Implementation
    protected fun getHeight(): Int = size.second

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
    }

    @Implementation
    protected fun close() {
    }
}
