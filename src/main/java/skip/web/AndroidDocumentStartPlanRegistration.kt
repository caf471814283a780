/*
 * Pairs the script handlers and style IDs registered for one document-start plan, stored as
 * read-only arrays set once in the constructor.
 */
package skip.web

import androidx.webkit.ScriptHandler
import skip.lib.Array
import skip.lib.sref

/// Holds the `ScriptHandler` objects and style IDs registered for a document-start plan.
private class AndroidDocumentStartPlanRegistration {
    internal val handlers: Array<ScriptHandler>
    internal val styleIDs: Array<String>

    constructor(handlers: Array<ScriptHandler>, styleIDs: Array<String>) {
        this.handlers = handlers.sref()
        this.styleIDs = styleIDs.sref()
    }
}
