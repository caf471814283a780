/*
 * Turns an Android WebView's raw touch events and scroll-change callbacks into the scroll-view
 * delegate sequence: will begin dragging, did scroll, did end dragging, will begin decelerating
 * and did end decelerating. Touch events move a small state machine of tracking, dragging and
 * decelerating flags. Every transition pushes a fresh offset and size snapshot to the
 * coordinator's scroll proxy before the matching delegate call. Two generation counters let
 * delayed main-actor tasks detect that newer events have superseded them, for cancel grace windows
 * and fling quiet periods. `attach` must run before touches or scrolls arrive.
 */
package skip.web

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.webkit.WebView
import skip.foundation.ProcessInfo
import skip.lib.CGPoint
import skip.lib.CGSize
import skip.lib.Double
import skip.lib.Task
import skip.lib.Tuple3
import skip.lib.ULong
import skip.lib.abs
import skip.lib.max
import skip.lib.sref

/// Touch/scroll event state machine that emits `ScrollViewProxy` callbacks matching WKWebView's
/// contract, synthesized from an Android `WebView`'s touch and scroll-change events.
final class AndroidScrollTracker {
    /**
     * Nullable so every handler can bail out early. Set by the constructor and replaced through
     * `updateCoordinator`.
     */
    private var coordinator: WebViewCoordinator? = null
    /**
     * Kept so `handleTouchEnd` and `finishDeceleration` can take a live snapshot. When it is
     * absent they fall back to the proxy's last values.
     */
    private var attachedWebView: WebView? = null
    private var isTrackingTouch = false
    private var isDragging = false
    /**
     * True from a fling-speed release until `finishDeceleration`. A new touch-down also ends it.
     */
    private var isDecelerating = false
    /**
     * Unlike `isDragging`, this decides whether a release fires the dragging-end callbacks. Both
     * flags are reset together at the end of every gesture.
     */
    private var didBeginDragging = false
    /**
     * Touch-down position in view coordinates. `handleTouchMove` does nothing while it is null, so
     * moves after a release are ignored.
     */
    private var touchOrigin: CGPoint? = null
        get() = field.sref({ touchOrigin = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Obtained fresh on each ACTION_DOWN and recycled on release, on cancel finalization or on the
     * next down.
     */
    private var velocityTracker: VelocityTracker? = null
        get() = field.sref({ velocityTracker = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Bumped by each new idle check, by `finishDeceleration` and by a non-fling release, so any
     * older pending idle check sees a mismatch and does nothing.
     */
    private var decelerationGeneration = 0
    /**
     * Bumped by every down, move and up event and by `handleTouchEnd`, so a pending cancel
     * finalization only runs if nothing happened after it was scheduled.
     */
    private var touchCancelGeneration = 0

    /// Delay in nanoseconds before treating an `ACTION_CANCEL` gesture as definitively finished.
    private val touchCancelGracePeriodNanoseconds = 120_000_000

    /// Nanoseconds past the last scroll-change event we wait before declaring deceleration
    /// complete. Android's WebView doesn't tell us when its internal flick stops.
    private val decelerationQuietPeriodNanoseconds = 120_000_000

    constructor(coordinator: WebViewCoordinator) {
        this.coordinator = coordinator
    }

    /**
     * Later events report to the new coordinator; the gesture and deceleration flags carry over
     * unchanged.
     */
    internal fun updateCoordinator(coordinator: WebViewCoordinator) {
        this.coordinator = coordinator
    }

    /// Wire up the tracker to a freshly-created `WebView`. Installs the scroll-change listener
    /// and touch listener; nothing is returned because the listeners live on the view itself.
    internal fun attach(to: WebView) {
        attachedWebView = to
        to.setOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
            val tuple = snapshot(to)
            handleScrollChanged(scrollX = scrollX, scrollY = scrollY, oldScrollX = oldScrollX, oldScrollY = oldScrollY, visibleSize = tuple.visibleSize, contentSize = tuple.contentSize)
        }
        to.setOnTouchListener { _, event ->
            if (event != null) {
                handleMotionEvent(event, on = to)
            }
            // Returning `false` keeps the default WebView touch handling alive – we only observe.
            false
        }
    }

    /// Snapshot the current offset, content size and visible size of the WebView in native pixels.
    private fun snapshot(from: WebView): Tuple3<CGPoint, CGSize, CGSize> {
        val visibleSize = CGSize(Double(from.width), Double(from.height))
        // Clamped to at least 1. A zoomed-out scale of 0.5 is treated as 1, so the content is
        // never reported smaller than CSS pixels.
        val scale = max(Double(from.scale), 1.0)
        // `contentHeight` is in CSS pixels; the visible width divided by the page scale is the
        // CSS content width. Both are scaled back to native pixels.
        val offset = CGPoint(Double(from.scrollX), Double(from.scrollY))
        // Dividing the width by the scale and scaling it back gives the visible width again. At
        // scale 2.625 and width 1080, 1080 / 2.625 * 2.625 = 1080, so only the height can exceed
        // the view.
        val contentSize = scaledContentSize(visibleSize = visibleSize, contentWidth = visibleSize.width / scale, contentHeight = Double(from.contentHeight), scale = scale)
        return Tuple3(offset, contentSize, visibleSize.sref())
    }

    /// Dispatch a raw touch motion event reported by `OnTouchListener`.
    internal fun handleMotionEvent(motionEvent: MotionEvent, on: WebView) {
        // `actionMasked` strips the pointer index bits, so multi-touch down and up variants fall
        // through to the `else` branch.
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchCancelGeneration += 1
                // Recycles any tracker left over from a gesture that never saw ACTION_UP before a
                // new one is obtained.
                resetVelocityTracker()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(motionEvent)
                handleTouchDown(at = CGPoint(Double(motionEvent.x), Double(motionEvent.y)), webView = on)
            }
            MotionEvent.ACTION_MOVE -> {
                touchCancelGeneration += 1
                velocityTracker?.addMovement(motionEvent)
                handleTouchMove(to = CGPoint(Double(motionEvent.x), Double(motionEvent.y)), webView = on)
            }
            MotionEvent.ACTION_UP -> {
                touchCancelGeneration += 1
                // Drive the velocity tracker to compute fling velocity.
                velocityTracker?.addMovement(motionEvent)
                // Units of 1000 give velocities in pixels per second, which are compared against
                // the fling threshold in `handleTouchEnd`.
                velocityTracker?.computeCurrentVelocity(1000)
                // A missing tracker yields zero velocity, which then counts as a release without a
                // fling.
                val velocity = CGPoint(Double(velocityTracker?.xVelocity ?: 0.0), Double(velocityTracker?.yVelocity ?: 0.0))
                handleTouchEnd(velocity = velocity)
                resetVelocityTracker()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A single `ACTION_CANCEL` is ambiguous, so schedule a finalization after a short
                // grace window; if another touch event arrives in the meantime (any of which bump
                // `touchCancelGeneration`), the scheduled task is a no-op.
                scheduleTouchCancelFinalization()
            }
            else -> Unit
        }
    }

    /// Begin tracking a touch: end any running deceleration and report the tracking state to the
    /// scroll proxy.
    internal fun handleTouchDown(at: CGPoint, webView: WebView) {
        isTrackingTouch = true
        // A touch during a fling ends it first, so did end decelerating fires before the new
        // tracking state is reported. That also leaves `isDecelerating` false for the proxy update
        // below.
        if (isDecelerating) {
            finishDeceleration()
        }
        touchOrigin = at
        isDragging = false
        didBeginDragging = false
        // Keep the parent from intercepting the gesture.
        webView.parent?.requestDisallowInterceptTouchEvent(true)
        // Without a coordinator the local state still tracks the touch, but nothing is reported.
        val coordinator = this.coordinator ?: return
        // Clears the previous gesture's release velocity so readers do not see a stale value
        // during this touch.
        coordinator.scrollViewProxy.dragEndContentVelocity = WebScrollPoint()
        val tuple = snapshot(webView)
        coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = true, isDragging = false, isDecelerating = isDecelerating)
    }

    /// Promote a touch-down into an actual drag once the pointer has moved past the touch slop.
    /// Using the WebView's scaled touch slop keeps taps from spuriously looking like scroll gestures.
    internal fun handleTouchMove(to: CGPoint, webView: WebView) {
        val coordinator = this.coordinator ?: return
        val origin = touchOrigin ?: return
        // Only the first crossing of the slop reports a drag start; later moves are left to the
        // scroll-change listener.
        if (isDragging) return
        val touchSlop = Double(ViewConfiguration.get(webView.context).getScaledTouchSlop())
        val dx = abs(to.x - origin.x)
        val dy = abs(to.y - origin.y)
        // If the slop were 24 px, moving from (100, 100) to (110, 130) gives dx 10 and dy 30.
        // Since max 30 > 24, this becomes a drag. A move to (110, 120) stays a tap.
        if (max(dx, dy) <= touchSlop) return
        isDragging = true
        didBeginDragging = true
        // Keep owning the gesture now that it is clearly a drag.
        webView.parent?.requestDisallowInterceptTouchEvent(true)
        val tuple = snapshot(webView)
        coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = isTrackingTouch, isDragging = true, isDecelerating = false)
        coordinator.publicScrollDelegate?.scrollViewWillBeginDragging(coordinator.scrollViewProxy)
    }

    /// On finger-up, fire `scrollViewDidEndDragging` (and the `scrollViewWillBeginDecelerating`
    /// that follows if the release had enough speed) — matching the WKWebView / UIScrollView
    /// delegate callback sequence.
    internal fun handleTouchEnd(velocity: CGPoint) {
        // A release has arrived, so any pending `ACTION_CANCEL` finalization is stale.
        touchCancelGeneration += 1
        val coordinator = this.coordinator
        if (coordinator == null) {
            isTrackingTouch = false
            touchOrigin = null
            isDragging = false
            didBeginDragging = false
            return
        }

        // Prefers a live snapshot and falls back to the proxy's last recorded values when no view
        // is attached.
        val tuple = (attachedWebView?.let { snapshot(it) } ?: Tuple3(currentContentOffset.sref(), currentContentSize.sref(), currentVisibleSize.sref())).sref()

        // The `finally` block also runs after the early return for taps, so the gesture state is
        // reset on every path.
        try {
            // A touch that never became a drag only reports that tracking ended and fires no
            // dragging delegate calls.
            if (!didBeginDragging) {
                coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = false, isDragging = false, isDecelerating = isDecelerating)
                return
            }

            // Report the content velocity, which is the finger velocity negated.
            coordinator.scrollViewProxy.dragEndContentVelocity = WebScrollPoint(-velocity.x, -velocity.y)

            // Mirror UIScrollView semantics: only declare a fling (and thus `scrollViewWillBeginDecelerating`)
            // when the release velocity reaches the platform's minimum fling threshold.
            val context: Context = attachedWebView?.context ?: coordinator.config.context ?: ProcessInfo.processInfo.androidContext
            val minimumFlingVelocity = Double(ViewConfiguration.get(context).getScaledMinimumFlingVelocity())
            // Either axis can qualify. With a threshold of 150 px/s, a release at (-40, 200)
            // decelerates because 200 >= 150, while (100, -120) does not.
            val shouldDecelerate = max(abs(velocity.x), abs(velocity.y)) >= minimumFlingVelocity

            coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = false, isDragging = false, isDecelerating = shouldDecelerate)
            // Did end dragging fires before will begin decelerating, matching the ordering
            // described above.
            coordinator.publicScrollDelegate?.scrollViewDidEndDragging(coordinator.scrollViewProxy, willDecelerate = shouldDecelerate)

            if (shouldDecelerate) {
                isDecelerating = true
                coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = false, isDragging = false, isDecelerating = true)
                coordinator.publicScrollDelegate?.scrollViewWillBeginDecelerating(coordinator.scrollViewProxy)
                // Each scroll change during the fling reschedules this check, so the quiet period
                // counts from the last movement.
                scheduleDecelerationIdleCheck()
            } else {
                isDecelerating = false
                // Invalidates any idle check still pending from an earlier fling.
                decelerationGeneration += 1
            }
        } finally {
            // Always release the gesture and reset the touch state for the next touch sequence.
            attachedWebView?.parent?.requestDisallowInterceptTouchEvent(false)
            isTrackingTouch = false
            touchOrigin = null
            isDragging = false
            didBeginDragging = false
        }
    }

    /// Central place that honors the `ACTION_CANCEL` grace period. If no other touch event arrives
    /// within the grace period, the gesture is closed out through `handleTouchEnd` with zero velocity.
    private fun scheduleTouchCancelFinalization() {
        // With no gesture in progress there is nothing to close out, and the generation is left
        // untouched.
        if (!(isTrackingTouch || isDragging || didBeginDragging)) return
        touchCancelGeneration += 1
        // Captured so the task can tell whether any touch event or release bumped the counter
        // during the sleep.
        val generation = touchCancelGeneration
        Task(isMainActor = true) l@{
            // Errors from the sleep, including cancellation, are ignored; the generation check
            // below decides whether the gesture still needs closing out.
            try {
                Task.sleep(ULong(touchCancelGracePeriodNanoseconds))
            } catch (_: Throwable) {
            }
            if (touchCancelGeneration != generation) return@l
            // Zero velocity stays below a positive fling threshold, so the cancelled gesture ends
            // without starting deceleration.
            handleTouchEnd(velocity = CGPoint.zero)
            resetVelocityTracker()
        }
    }

    /// Invoked from the WebView's scroll-change listener. Keeps the content offset proxy current
    /// and synthesizes the observer-pattern callbacks that Android omits (first scroll during a
    /// drag and the end of a fling).
    internal fun handleScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int, visibleSize: CGSize, contentSize: CGSize) {
        val coordinator = this.coordinator ?: return
        val hasChanged = scrollX != oldScrollX || scrollY != oldScrollY

        // Catches drags that the WebView began scrolling before `handleTouchMove` saw the pointer
        // pass the slop, and fires will begin dragging exactly once per gesture.
        if (isTrackingTouch && !isDragging && hasChanged) {
            isDragging = true
            didBeginDragging = true
            coordinator.updateScrollProxy(offset = CGPoint(Double(scrollX), Double(scrollY)), size = contentSize, visibleSize = visibleSize, isTracking = true, isDragging = true, isDecelerating = false)
            coordinator.publicScrollDelegate?.scrollViewWillBeginDragging(coordinator.scrollViewProxy)
        }

        val contentOffset = CGPoint(Double(scrollX), Double(scrollY))
        // Every scroll-change event reaches did scroll, including ones with an unchanged offset,
        // and uses the current flag state.
        coordinator.updateScrollProxy(offset = contentOffset, size = contentSize, visibleSize = visibleSize, isTracking = isTrackingTouch, isDragging = isDragging, isDecelerating = isDecelerating)
        coordinator.publicScrollDelegate?.scrollViewDidScroll(coordinator.scrollViewProxy)
        coordinator.updateScrollingDown(contentOffset, contentSize, visibleSize, isTrackingTouch)

        // Only real offset changes extend a fling; a repeated identical position lets the pending
        // check fire.
        if (isDecelerating && hasChanged) {
            scheduleDecelerationIdleCheck()
        }
    }

    /// Run a short quiet-period timer: if no scroll change has rescheduled the check in the
    /// meantime, the fling has stopped and `scrollViewDidEndDecelerating` can fire.
    private fun scheduleDecelerationIdleCheck() {
        decelerationGeneration += 1
        val generation = decelerationGeneration
        Task(isMainActor = true) l@{
            try {
                Task.sleep(ULong(decelerationQuietPeriodNanoseconds))
            } catch (_: Throwable) {
            }
            // Both checks are needed, because a touch-down may have already finished the fling
            // while this task slept.
            if (isDecelerating && decelerationGeneration == generation) {
                finishDeceleration()
            }
        }
    }

    /// Declare the fling finished. Fires `scrollViewDidEndDecelerating` once.
    private fun finishDeceleration() {
        val coordinator = this.coordinator ?: return
        // Guards against a second did end decelerating when both a touch-down and an idle check
        // try to finish the same fling.
        if (!isDecelerating) return
        isDecelerating = false
        // Invalidates any idle check still sleeping so it cannot run later.
        decelerationGeneration += 1
        val tuple = (attachedWebView?.let { snapshot(it) } ?: Tuple3(currentContentOffset.sref(), currentContentSize.sref(), currentVisibleSize.sref())).sref()
        coordinator.updateScrollProxy(offset = tuple.contentOffset, size = tuple.contentSize, visibleSize = tuple.visibleSize, isTracking = false, isDragging = false, isDecelerating = false)
        coordinator.publicScrollDelegate?.scrollViewDidEndDecelerating(coordinator.scrollViewProxy)
    }

    private fun resetVelocityTracker() {
        // Returns the tracker to the platform pool, and the field is cleared so the recycled
        // instance is never touched again.
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Each of these three fallbacks yields zero when there is no coordinator or when the proxy has
     * no snapshot yet.
     */
    private val currentContentOffset: CGPoint
        get() {
            val coordinator = this.coordinator ?: return CGPoint.zero
            val snapshot = coordinator.proxySnapshot() ?: return CGPoint.zero
            return snapshot.contentOffset
        }

    private val currentContentSize: CGSize
        get() {
            val coordinator = this.coordinator ?: return CGSize.zero
            val snapshot = coordinator.proxySnapshot() ?: return CGSize.zero
            return snapshot.contentSize
        }

    private val currentVisibleSize: CGSize
        get() {
            val coordinator = this.coordinator ?: return CGSize.zero
            val snapshot = coordinator.proxySnapshot() ?: return CGSize.zero
            return snapshot.visibleSize
        }

    companion object {
        /// Content size in native pixels: the CSS-pixel content scaled by the page scale, never
        /// smaller than the visible size.
        internal fun scaledContentSize(visibleSize: CGSize, contentWidth: Double, contentHeight: Double, scale: Double): CGSize {
            // For a 1080x1920 view at scale 2.625 with a CSS content height of 3000, the result is
            // 1080x7875. A short page of height 500 gives 1312.5, which is raised to the visible
            // 1920.
            return CGSize(max(visibleSize.width, contentWidth * scale), max(visibleSize.height, contentHeight * scale))
        }
    }
}
