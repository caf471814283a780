/*
 * Stand-in for skip.web's WebEngine and its configuration, over Android's own WebView and CookieManager:
 * load suspends until the page finishes (or fails), evaluate returns the script's result as the WebView gives
 * it, cookies and cookieHeader read the cookie store for a URL, applySetCookieHeaders stores Set-Cookie
 * headers, and the content-blocker calls return the errors of the engine's content blockers, of which this
 * code configures none.
 */
package skip.web

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import skip.foundation.ProcessInfo
import skip.foundation.URL
import skip.lib.Array
import skip.lib.arrayOf

class WebEngineConfiguration {
    /// The context to make web views in; the app's context when null.
    var context: Context?
    var javaScriptEnabled: Boolean

    constructor(context: Context? = null, javaScriptEnabled: Boolean = true) {
        this.context = context
        this.javaScriptEnabled = javaScriptEnabled
    }

    /// A new configuration with the same settings, for the child web view of a popup.
    fun popupChildMirroredConfiguration(): WebEngineConfiguration = WebEngineConfiguration(context = context, javaScriptEnabled = javaScriptEnabled)
}

data class WebCookie(val name: String, val value: String)

class WebEngine {
    val configuration: WebEngineConfiguration
    val webView: WebView
    private var pageLoad: CancellableContinuation<Unit>? = null
    private val contentBlockerErrors: Array<WebContentBlockerError> = arrayOf()

    constructor(configuration: WebEngineConfiguration = WebEngineConfiguration()) {
        this.configuration = configuration
        webView = WebView(configuration.context ?: ProcessInfo.processInfo.androidContext)
        webView.settings.javaScriptEnabled = configuration.javaScriptEnabled
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                pageLoad?.resume(Unit)
                pageLoad = null
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    pageLoad?.resumeWithException(IOException("${error.errorCode}: ${error.description}"))
                    pageLoad = null
                }
            }
        }
    }

    suspend fun load(url: URL) {
        suspendCancellableCoroutine { continuation ->
            pageLoad = continuation
            webView.loadUrl(url.absoluteString)
        }
    }

    suspend fun evaluate(js: String): String? = suspendCancellableCoroutine { continuation ->
        webView.evaluateJavascript(js) { result -> continuation.resume(result) }
    }

    suspend fun cookies(url: URL): Array<WebCookie> {
        val pairs = cookieHeader(url).split(";").map { it.trim() }.filter { it.isNotEmpty() }
        return Array(pairs.map { WebCookie(it.substringBefore('='), it.substringAfter('=', "")) })
    }

    suspend fun cookieHeader(url: URL): String = CookieManager.getInstance().getCookie(url.absoluteString) ?: ""

    suspend fun applySetCookieHeaders(headers: Array<String>, forUrl: URL) {
        val cookieManager = CookieManager.getInstance()
        for (header in headers.storage) {
            cookieManager.setCookie(forUrl.absoluteString, header)
        }
        cookieManager.flush()
    }

    suspend fun awaitContentBlockerSetup(): Array<WebContentBlockerError> = contentBlockerErrors

    suspend fun reapplyContentBlockers(): Array<WebContentBlockerError> = contentBlockerErrors
}
