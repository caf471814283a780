/*
 * The web-view helpers' values and rules: cosmetic rules and their timing, the download decision, and the
 * content-blocker errors.
 */
package skip.web

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import skip.foundation.URL
import skip.lib.arrayOf
import skip.lib.sref

class WebValuesTest {
    @Test
    fun cosmeticRuleTrimsSelectorsAndDropsBlankOnes() {
        // " .ad " and "#x\t" are trimmed to ".ad" and "#x", while "" and " \n" are dropped as
        // blank.
        val rule = AndroidCosmeticRule(hiddenSelectors = arrayOf(" .ad ", "", " \n", "#x\t"))
        assertEquals(arrayOf(".ad", "#x"), rule.hiddenSelectors)
        // hideCSS applies the same trimming and dropping, then turns each remaining selector into
        // a display:none rule.
        assertEquals(arrayOf(".ad { display: none !important; }"), AndroidCosmeticRule.hideCSS(arrayOf("  ", " .ad ")))
    }

    @Test
    fun cosmeticRulesAreEqualOverAllTheirFields() {
        val rule = AndroidCosmeticRule(hiddenSelectors = arrayOf(".ad"), urlFilterPattern = "ads")
        // Equality compares trimmed selectors, so " .ad" equals ".ad". Changing the URL pattern,
        // the unless-domain list or the timing alone makes two rules unequal.
        assertEquals(rule, AndroidCosmeticRule(hiddenSelectors = arrayOf(" .ad"), urlFilterPattern = "ads"))
        assertNotEquals(rule, AndroidCosmeticRule(hiddenSelectors = arrayOf(".ad"), urlFilterPattern = "banner"))
        assertNotEquals(rule, AndroidCosmeticRule(hiddenSelectors = arrayOf(".ad"), urlFilterPattern = "ads", unlessDomainList = arrayOf("a.test")))
        assertNotEquals(rule, AndroidCosmeticRule(hiddenSelectors = arrayOf(".ad"), urlFilterPattern = "ads", preferredTiming = AndroidCosmeticInjectionTiming.pageLifecycle))
    }

    @Test
    fun cosmeticRuleCopyChangesAloneAndTellsItsContainer() {
        val rule = AndroidCosmeticRule(hiddenSelectors = arrayOf(".ad"))
        var stored: AndroidCosmeticRule? = null
        // sref gives back a copy; by the time its selectors are replaced, the handler has been
        // given that copy itself.
        val copy = rule.sref { stored = it }
        copy.hiddenSelectors = arrayOf("#banner")
        // The original keeps ".ad", so the copy shares no selector array with it.
        assertEquals(arrayOf(".ad"), rule.hiddenSelectors)
        assertEquals(arrayOf("#banner"), copy.hiddenSelectors)
        assertSame(copy, stored)
    }

    @Test
    fun injectionTimingFromRawValueAndAllCases() {
        assertSame(AndroidCosmeticInjectionTiming.documentStart, AndroidCosmeticInjectionTiming.init(rawValue = "documentStart"))
        assertSame(AndroidCosmeticInjectionTiming.pageLifecycle, AndroidCosmeticInjectionTiming.init(rawValue = "pageLifecycle"))
        // The raw value must match exactly, including case, so "DocumentStart" gives null.
        assertNull(AndroidCosmeticInjectionTiming.init(rawValue = "DocumentStart"))
        assertEquals(arrayOf(AndroidCosmeticInjectionTiming.documentStart, AndroidCosmeticInjectionTiming.pageLifecycle), AndroidCosmeticInjectionTiming.allCases)
    }

    @Test
    fun downloadDecision() {
        // A function reference to the companion method; its arguments are a flag, a disposition, a
        // MIME type and a URL.
        val download = WebDownloadRequest.Companion::shouldTreatResponseAsDownload
        // Cases traced: an attachment disposition with odd spacing and case counts as a download.
        // A missing disposition with octet-stream does too. Octet-stream in mixed case for a .TS
        // file under /live/ does not. An inline disposition wins over octet-stream. With the flag
        // false, an inline zip still counts, while an unknown type for an .mp3 URL does not.
        assertTrue(download(true, " Attachment ; filename=clip.mp4", "video/mp4", URL("https://a.test/clip.mp4")))
        assertTrue(download(true, null, "application/octet-stream", URL("https://a.test/file.bin")))
        assertFalse(download(true, null, "Application/Octet-Stream; charset=binary", URL("https://a.test/live/segment.TS?x=1")))
        assertFalse(download(true, "inline", "application/octet-stream", URL("https://a.test/file.bin")))
        assertFalse(download(true, "inline; filename=page.html", "text/html", URL("https://a.test/page")))
        assertTrue(download(false, "inline", "application/zip", URL("https://a.test/files.zip")))
        assertFalse(download(false, null, "application/x-unknown", URL("https://a.test/song.mp3")))
    }

    @Test
    fun downloadRequestWithNegativeLengthEqualsOneOfUnknownLength() {
        val url = URL("https://a.test/files.zip")
        // The request built without a length and the one built with -1 must be equal and hash
        // alike, while a length of 0 counts as a different, known length.
        val unknown = WebDownloadRequest(url, "files.zip", "application/zip", "attachment")
        val negative = WebDownloadRequest(url, "files.zip", "application/zip", "attachment", -1L)
        assertEquals(unknown, negative)
        assertEquals(unknown.hashCode(), negative.hashCode())
        assertNotEquals(unknown, WebDownloadRequest(url, "files.zip", "application/zip", "attachment", 0L))
    }

    @Test
    fun contentBlockerErrorDescriptions() {
        // Each case's description puts its strings, such as a path, identifier or detail, into a
        // fixed sentence.
        val descriptions = listOf(
            WebContentBlockerError.storeUnavailable("no store") to "Content blocker store unavailable: no store",
            WebContentBlockerError.fileReadFailed(path = "rules.json", description = "denied") to "Failed to read content blocker file at rules.json: denied",
            WebContentBlockerError.fileEncodingFailed(path = "rules.json") to "Content blocker file is not valid UTF-8: rules.json",
            WebContentBlockerError.cacheLookupFailed(identifier = "ads", description = "gone") to "Failed to look up compiled content blocker ads: gone",
            WebContentBlockerError.compilationFailed(path = "rules.json", description = "bad rule") to "Failed to compile content blocker file at rules.json: bad rule",
            WebContentBlockerError.metadataReadFailed("eof") to "Failed to read content blocker metadata: eof",
            WebContentBlockerError.metadataWriteFailed("full") to "Failed to write content blocker metadata: full",
            WebContentBlockerError.staleRuleRemovalFailed(identifier = "old", description = "busy") to "Failed to remove stale compiled content blocker old: busy",
            WebContentBlockerError.operationTimedOut("10 s") to "Timed out while preparing content blockers: 10 s")
        for ((error, description) in descriptions) {
            assertEquals(description, error.errorDescription)
        }
    }

    @Test
    fun contentBlockerErrorsAreEqualByCaseAndStrings() {
        // Two errors are equal only when both the case and every string match; the same strings
        // under another case differ.
        assertEquals(WebContentBlockerError.fileReadFailed("rules.json", "denied"), WebContentBlockerError.fileReadFailed("rules.json", "denied"))
        assertNotEquals(WebContentBlockerError.fileReadFailed("rules.json", "denied"), WebContentBlockerError.fileReadFailed("rules.json", "missing"))
        assertNotEquals(WebContentBlockerError.fileReadFailed("rules.json", "denied"), WebContentBlockerError.compilationFailed("rules.json", "denied"))
        assertNotEquals(WebContentBlockerError.metadataReadFailed("eof"), WebContentBlockerError.metadataWriteFailed("eof"))
    }
}
