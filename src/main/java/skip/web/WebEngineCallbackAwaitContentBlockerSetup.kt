/*
 * Awaits the engine's content blocker setup, then hands the list of errors to a callback.
 */
package skip.web

import skip.lib.Array

internal suspend fun webEngineCallbackAwaitContentBlockerSetup(returnCallback: (Array<WebContentBlockerError>) -> Unit, engine: WebEngine) {
    val returnValue = engine.awaitContentBlockerSetup()
    returnCallback(returnValue)
}
