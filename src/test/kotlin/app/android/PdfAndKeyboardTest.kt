/*
 * The PDF page viewer shows a page image per page of a file and nothing for a missing or broken one, and the
 * keyboard padding keeps content above the on-screen keyboard.
 */
package app.android

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult

@RunWith(RobolectricTestRunner::class)
class PdfAndKeyboardTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * In the chain, the folder is created before the activity launches and removed after it ends.
     */
    private val files = TemporaryFolder()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(RegisteredActivityRule(ComponentActivity::class.java)).around(files).around(compose)

    /** A PDF whose pages are the given MediaBox sizes, the first one inheriting its size from the page tree. */
    private fun pdf(vararg sizes: String): File {
        // Objects 1 and 2 are the catalog and the page tree, so pages are numbered from 3. Three
        // sizes give "3 0 R 4 0 R 5 0 R".
        val kids = sizes.indices.joinToString(" ") { "${it + 3} 0 R" }
        // The first page has no MediaBox of its own and inherits the tree's, which is sizes[0].
        val pages = sizes.mapIndexed { i, size ->
            val box = if (i == 0) "" else " /MediaBox [0 0 $size]"
            "${i + 3} 0 obj << /Type /Page /Parent 2 0 R$box >> endobj\n"
        }
        val text = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
            "2 0 obj << /Type /Pages /Kids [$kids] /Count ${sizes.size} /MediaBox [0 0 ${sizes[0]}] >> endobj\n" +
            pages.joinToString("") + "trailer << /Root 1 0 R >>\n%%EOF\n"
        // newFile fails on an existing name, so each test can build only one PDF.
        return files.newFile("pages.pdf").apply { writeText(text) }
    }

    private fun showPdf(path: String) {
        compose.setContent { PdfPagesComposer(path).Compose(ComposeContext()) }
    }

    /**
     * Page images are matched by a description containing " / ", such as "2 / 3", one per page.
     */
    private val pageImages = hasContentDescription(" / ", substring = true)

    @Test
    fun showsAnImagePerPageOneUnderAnother() {
        // The pages are 600x100, 600x150 and 300x60.
        showPdf(pdf("600 100", "600 150", "300 60").path)
        compose.onAllNodes(pageImages).assertCountEquals(3)
        val bounds = (1..3).map { compose.onNodeWithContentDescription("$it / 3").getUnclippedBoundsInRoot() }
        // Every page is drawn at the same width whatever its MediaBox width; the 300-wide third
        // page matches the first.
        assertEquals(bounds[0].width, bounds[2].width)
        // Height follows the page's aspect ratio. At a width of 400dp, the 600x150 page is 400 *
        // 150 / 600 = 100dp tall.
        assertEquals(bounds[0].width * 150 / 600, bounds[1].height)
        // Pages are stacked with an 8dp gap.
        assertEquals(bounds[0].bottom + 8.dp, bounds[1].top)
    }

    @Test
    fun missingFileShowsNothing() {
        // The file is never created.
        showPdf(File(files.root, "absent.pdf").path)
        compose.onAllNodes(pageImages).assertCountEquals(0)
    }

    @Test
    fun fileThatIsNoPdfShowsNothing() {
        // The file exists but holds plain text.
        showPdf(files.newFile("notes.pdf").apply { writeText("just some notes") }.path)
        compose.onAllNodes(pageImages).assertCountEquals(0)
    }

    @Test
    fun keyboardPaddingMovesContentUpByTheImeInset() {
        // The text sits at the bottom of a full-size box, so its bottom edge moves with any bottom
        // padding.
        val content = ComposeBuilder { context ->
            Box(context.modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) { Text("typed") }
            ComposeResult.ok
        }
        compose.setContent { KeyboardPaddingModifier().modify(content).Compose(ComposeContext()) }
        val bottom = compose.onNodeWithText("typed").getUnclippedBoundsInRoot().bottom
        val root = compose.activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        // The keyboard is a bottom ime inset of 200 pixels.
        val keyboard = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 200)).build()
        compose.runOnIdle { ViewCompat.dispatchApplyWindowInsets(root, keyboard) }
        val density = compose.activity.resources.displayMetrics.density
        // The 200 pixels are turned into dp by density, e.g. 100dp at density 2, and the text must
        // rise by exactly that amount.
        assertEquals(bottom - (200 / density).dp, compose.onNodeWithText("typed").getUnclippedBoundsInRoot().bottom)
    }
}
