/*
 * Gets the engine's cookie header for a URL and passes it to a callback.
 */
package skip.web

import skip.foundation.URL

internal suspend fun webEngineCallbackCookieHeader(returnCallback: (String) -> Unit, engine: WebEngine, url: URL) {
    val returnValue = engine.cookieHeader(url)
    returnCallback(returnValue)
}
