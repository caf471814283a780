/*
 * Runs JavaScript on a WebEngine and delivers either the string result or an error to a
 * two-argument callback.
 */
package skip.web

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.withContext

// Reports the result to the callback, or the error if the work or the success callback throws
internal suspend fun webEngineCallbackEvaluate(job: CompletableJob, returnCallback: (String?, Throwable?) -> Unit, engine: WebEngine, js: String) {
    try {
        // Cancelling the given job aborts evaluation, and the callback then gets null plus the
        // cancellation.
        val returnValue = withContext(job) {
            engine.evaluate(js)
        }
        returnCallback(returnValue, null)
    } catch (error: Throwable) {
        returnCallback(null, error)
    }
}
