/*
 * Loads a URL in a WebEngine and reports completion or failure through a callback that takes a
 * nullable error.
 */
package skip.web

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.withContext
import skip.foundation.URL

// Reports completion to the callback with null, or with the error if the work or the success callback throws
internal suspend fun webEngineCallbackLoad(job: CompletableJob, returnCallback: (Throwable?) -> Unit, engine: WebEngine, url: URL) {
    try {
        // Bound to the passed job, so cancelling it stops the load and reports the cancellation.
        withContext(job) {
            engine.load(url)
        }
        returnCallback(null)
    } catch (error: Throwable) {
        returnCallback(error)
    }
}
