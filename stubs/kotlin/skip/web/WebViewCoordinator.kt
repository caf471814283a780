/*
 * Stand-in for skip.web's web-view coordinator as the scroll tracker uses it: the engine configuration, the
 * scroll proxy that each tracker transition updates, the public scroll delegate that gets the UIScrollView
 * callbacks, the last proxy snapshot, and whether the page is being scrolled down. Also the frame scope of a
 * cosmetic rule and the labels of the tracker's (offset, content size, visible size) tuples.
 */
package skip.web

import skip.lib.CGPoint
import skip.lib.CGSize
import skip.lib.Tuple3
import skip.lib.max

data class WebScrollPoint(val x: Double = 0.0, val y: Double = 0.0)

class ScrollViewProxy {
    var contentOffset = CGPoint.zero
    var contentSize = CGSize.zero
    var visibleSize = CGSize.zero
    var isTracking = false
    var isDragging = false
    var isDecelerating = false
    /// Content velocity at the end of the last drag, in pixels per second.
    var dragEndContentVelocity = WebScrollPoint()
}

interface ScrollViewDelegate {
    fun scrollViewWillBeginDragging(scrollView: ScrollViewProxy)
    fun scrollViewDidScroll(scrollView: ScrollViewProxy)
    fun scrollViewDidEndDragging(scrollView: ScrollViewProxy, willDecelerate: Boolean)
    fun scrollViewWillBeginDecelerating(scrollView: ScrollViewProxy)
    fun scrollViewDidEndDecelerating(scrollView: ScrollViewProxy)
}

class WebViewCoordinator {
    val config: WebEngineConfiguration
    var publicScrollDelegate: ScrollViewDelegate?
    val scrollViewProxy = ScrollViewProxy()
    /// Whether the last change of the offset, held within the scrollable range, went down the page.
    var isScrollingDown = false
        private set
    private var lastScrollY: Double? = null
    private var hasProxySnapshot = false

    constructor(config: WebEngineConfiguration = WebEngineConfiguration(), publicScrollDelegate: ScrollViewDelegate? = null) {
        this.config = config
        this.publicScrollDelegate = publicScrollDelegate
    }

    fun updateScrollProxy(offset: CGPoint, size: CGSize, visibleSize: CGSize, isTracking: Boolean, isDragging: Boolean, isDecelerating: Boolean) {
        scrollViewProxy.contentOffset = offset
        scrollViewProxy.contentSize = size
        scrollViewProxy.visibleSize = visibleSize
        scrollViewProxy.isTracking = isTracking
        scrollViewProxy.isDragging = isDragging
        scrollViewProxy.isDecelerating = isDecelerating
        hasProxySnapshot = true
    }

    /// The proxy's last offset, content size and visible size; null before the first update.
    fun proxySnapshot(): Tuple3<CGPoint, CGSize, CGSize>? {
        if (!hasProxySnapshot) return null
        return Tuple3(scrollViewProxy.contentOffset, scrollViewProxy.contentSize, scrollViewProxy.visibleSize)
    }

    /// Bounces past either end of the page are held at that end, so they don't turn the direction.
    @Suppress("UNUSED_PARAMETER")
    fun updateScrollingDown(offset: CGPoint, contentSize: CGSize, visibleSize: CGSize, isTracking: Boolean) {
        val maxY = max(contentSize.height - visibleSize.height, 0.0)
        val y = minOf(max(offset.y, 0.0), maxY)
        val lastY = lastScrollY
        if (lastY != null && y != lastY) {
            isScrollingDown = y > lastY
        }
        lastScrollY = y
    }
}

enum class AndroidCosmeticFrameScope {
    mainFrameOnly
}

internal val Tuple3<CGPoint, CGSize, CGSize>.contentOffset: CGPoint
    get() = element0

internal val Tuple3<CGPoint, CGSize, CGSize>.contentSize: CGSize
    get() = element1

internal val Tuple3<CGPoint, CGSize, CGSize>.visibleSize: CGSize
    get() = element2
