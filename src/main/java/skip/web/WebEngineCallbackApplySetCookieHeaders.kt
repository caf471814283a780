/*
 * Bridges WebEngine.applySetCookieHeaders to a callback, so callers without coroutines learn when
 * the cookies have been applied.
 */
package skip.web

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.withContext
import skip.foundation.URL
import skip.lib.Array

// Reports completion to the callback with null, or with the error if the work or the success callback throws
internal suspend fun webEngineCallbackApplySetCookieHeaders(job: CompletableJob, returnCallback: (Throwable?) -> Unit, engine: WebEngine, headers: Array<String>, forUrl: URL) {
    try {
        // The passed job governs this call, so cancelling it ends the work and reaches the
        // callback as an error.
        withContext(job) {
            engine.applySetCookieHeaders(headers, forUrl)
        }
        returnCallback(null)
    } catch (error: Throwable) {
        returnCallback(error)
    }
}
