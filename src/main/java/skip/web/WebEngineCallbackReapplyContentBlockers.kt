/*
 * Reapplies the engine's content blockers and passes any resulting errors to a callback.
 */
package skip.web

import skip.lib.Array

internal suspend fun webEngineCallbackReapplyContentBlockers(returnCallback: (Array<WebContentBlockerError>) -> Unit, engine: WebEngine) {
    val returnValue = engine.reapplyContentBlockers()
    returnCallback(returnValue)
}
