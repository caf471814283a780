/*
 * Fetches the engine's cookies for a URL and hands the array to a callback.
 */
package skip.web

import skip.foundation.URL
import skip.lib.Array

internal suspend fun webEngineCallbackCookies(returnCallback: (Array<WebCookie>) -> Unit, engine: WebEngine, url: URL) {
    val returnValue = engine.cookies(url)
    returnCallback(returnValue)
}
