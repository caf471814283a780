/*
 * The web-view helpers on a real android.webkit.WebView under Robolectric: scroll tracking, popup engines and
 * the engine callbacks.
 */
package skip.web

import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import skip.foundation.URL
import skip.lib.Array
import skip.lib.arrayOf
import kotlin.coroutines.cancellation.CancellationException

/**
 * Exercises the scroll tracker, popup child engines and the engine callback functions on a real
 * WebView under Robolectric. Each test drives a fresh web view or engine with synthetic touches,
 * scrolls or shadow callbacks, then advances the paused main looper so that posted and delayed
 * work runs. The recording delegate appends one string per scroll callback to a shared list, so
 * each test checks the whole event sequence in order.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewHelpersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One entry per delegate callback; didScroll carries the proxy's y offset, so scrollTo(0, 100)
     * shows up as "didScroll 100.0".
     */
    private val events = mutableListOf<String>()
    private val delegate = object : ScrollViewDelegate {
        override fun scrollViewWillBeginDragging(scrollView: ScrollViewProxy) { events.add("willBeginDragging") }
        override fun scrollViewDidScroll(scrollView: ScrollViewProxy) { events.add("didScroll ${scrollView.contentOffset.y}") }
        override fun scrollViewDidEndDragging(scrollView: ScrollViewProxy, willDecelerate: Boolean) { events.add("didEndDragging $willDecelerate") }
        override fun scrollViewWillBeginDecelerating(scrollView: ScrollViewProxy) { events.add("willBeginDecelerating") }
        override fun scrollViewDidEndDecelerating(scrollView: ScrollViewProxy) { events.add("didEndDecelerating") }
    }
    /**
     * Laid out at 320 by 470 so the view has a size; every touch lands at x 160, half its width.
     */
    private val webView = WebView(context).apply { layout(0, 0, 320, 470) }
    /**
     * Down time shared by all synthetic events; each event's time is an offset in milliseconds
     * from it.
     */
    private val start = SystemClock.uptimeMillis()

    private fun trackedWebView(): WebView {
        // The coordinator's public delegate is the recording one, so the tracker's callbacks end
        // up in events.
        AndroidScrollTracker(WebViewCoordinator(WebEngineConfiguration(context = context), delegate)).attach(to = webView)
        return webView
    }

    private fun touch(action: Int, atMillis: Long, y: Float) {
        webView.dispatchTouchEvent(MotionEvent.obtain(start, start + atMillis, action, 160f, y, 0))
    }

    /**
     * Moves the main looper's clock forward, running tasks posted with delays up to that point.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun flingReportsDraggingThenDecelerationUntilTheQuietPeriod() {
        trackedWebView()
        touch(MotionEvent.ACTION_DOWN, 0, 400f)
        touch(MotionEvent.ACTION_MOVE, 10, 300f)
        // Scrolling between the move and the up puts didScroll before didEndDragging in the
        // expected sequence.
        webView.scrollTo(0, 100)
        touch(MotionEvent.ACTION_UP, 20, 100f)
        assertEquals(listOf("willBeginDragging", "didScroll 100.0", "didEndDragging true", "willBeginDecelerating"), events)
        // After 200 quiet milliseconds, exactly one didEndDecelerating follows the four drag
        // events.
        idleFor(200)
        assertEquals("didEndDecelerating", events.last())
        assertEquals(5, events.size)
    }

    @Test
    fun tapReportsNoDragging() {
        trackedWebView()
        touch(MotionEvent.ACTION_DOWN, 0, 200f)
        // A one-pixel move between down and up is expected to report no dragging at all.
        touch(MotionEvent.ACTION_UP, 50, 201f)
        idleFor(200)
        assertEquals(listOf<String>(), events)
    }

    @Test
    fun loneCancelEndsTheGestureAfterItsGracePeriod() {
        trackedWebView()
        touch(MotionEvent.ACTION_DOWN, 0, 400f)
        touch(MotionEvent.ACTION_MOVE, 10, 300f)
        touch(MotionEvent.ACTION_CANCEL, 20, 300f)
        // The idle times add up: nothing has ended 50 ms after the cancel, but by 150 ms the drag
        // has ended without deceleration.
        idleFor(50)
        assertEquals(listOf("willBeginDragging"), events)
        idleFor(100)
        assertEquals(listOf("willBeginDragging", "didEndDragging false"), events)
    }

    @Test
    fun popupChildEngineMirrorsTheGivenOrTheParentsConfiguration() {
        val parent = WebEngineConfiguration(context = context, javaScriptEnabled = false)
        val params = AndroidCreateWindowParams(isDialog = false, isUserGesture = true, resultMessage = Message.obtain(), parentConfigurationSnapshot = parent)
        // Without an argument, the child gets a new configuration copied from the parent snapshot:
        // the same context, and JavaScript off. A configuration that is passed in wins instead.
        val child = params.makeChildWebEngine()
        assertNotSame(parent, child.configuration)
        assertSame(context, child.configuration.context)
        assertFalse(child.webView.settings.javaScriptEnabled)
        assertTrue(params.makeChildWebEngine(WebEngineConfiguration(context = context)).webView.settings.javaScriptEnabled)
    }

    @Test
    fun cookieCallbacksGetTheEnginesCookies() {
        val engine = WebEngine(configuration = WebEngineConfiguration(context = context))
        val url = URL("https://cookies.test/")
        // Starts as a non-null sentinel, so the later assertNull proves that the callback ran and
        // passed null.
        var applied: Throwable? = IllegalStateException("not called")
        var cookies: Array<WebCookie>? = null
        var header: String? = null
        var blockerErrors = listOf<Array<WebContentBlockerError>>()
        runBlocking {
            webEngineCallbackApplySetCookieHeaders(Job(), { applied = it }, engine, arrayOf("a=1", "b=2; Path=/"), url)
            webEngineCallbackCookies({ cookies = it }, engine, url)
            webEngineCallbackCookieHeader({ header = it }, engine, url)
            webEngineCallbackAwaitContentBlockerSetup({ blockerErrors += it }, engine)
            webEngineCallbackReapplyContentBlockers({ blockerErrors += it }, engine)
        }
        assertNull(applied)
        // The Path attribute is not kept in the cookie store: the header reads "a=1; b=2", and
        // cookies splits it into name and value pairs.
        assertEquals(arrayOf(WebCookie("a", "1"), WebCookie("b", "2")), cookies)
        assertEquals("a=1; b=2", header)
        // No content blockers are configured, so each of the two calls delivers an empty array.
        assertEquals(listOf(arrayOf<WebContentBlockerError>(), arrayOf()), blockerErrors)
    }

    @Test
    fun evaluateAndLoadCallbacksGetTheResultOrTheCancellation() {
        val engine = WebEngine(configuration = WebEngineConfiguration(context = context))
        val shadow = shadowOf(engine.webView)
        val results = mutableListOf<Pair<String?, Throwable?>>()
        // Dispatchers.Main runs on the main looper here, so idleFor(0) advances the coroutine up
        // to its evaluateJavascript call.
        CoroutineScope(Dispatchers.Main).launch { webEngineCallbackEvaluate(Job(), { r, e -> results.add(r to e) }, engine, "document.title") }
        idleFor(0)
        assertEquals("document.title", shadow.lastEvaluatedJavascript)
        // The shadow keeps the callback, so the test delivers the script result by hand; the
        // JSON-quoted string arrives unchanged.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"Title\"")
        idleFor(0)
        assertEquals(listOf<Pair<String?, Throwable?>>("\"Title\"" to null), results)

        val job = Job()
        CoroutineScope(Dispatchers.Main).launch { webEngineCallbackEvaluate(job, { r, e -> results.add(r to e) }, engine, "1 + 1") }
        idleFor(0)
        // Cancelling the passed job while evaluate is suspended delivers a null result together
        // with a CancellationException.
        job.cancel()
        idleFor(0)
        assertNull(results[1].first)
        assertTrue(results[1].second is CancellationException)

        var loaded: Throwable? = IllegalStateException("not called")
        CoroutineScope(Dispatchers.Main).launch { webEngineCallbackLoad(Job(), { loaded = it }, engine, URL("https://page.test/")) }
        idleFor(0)
        assertEquals("https://page.test/", shadow.lastLoadedUrl)
        // Still the sentinel, because load stays suspended until onPageFinished, which the
        // shadow's client then calls by hand.
        assertTrue(loaded is IllegalStateException)
        shadow.webViewClient.onPageFinished(engine.webView, "https://page.test/")
        idleFor(0)
        assertNull(loaded)
    }
}
