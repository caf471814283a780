/*
 * Wraps a popup request: its dialog and user-gesture flags, the framework Message, and a snapshot
 * of the parent's configuration. makeChildWebEngine takes an explicit configuration or falls back
 * to the snapshot, runs the chosen one through popupChildMirroredConfiguration, and constructs a
 * WebEngine from the result. The Message is only stored here; nothing in this class sends or
 * changes it.
 */
package skip.web

import android.os.Message
import skip.lib.SwiftProjecting
import skip.lib.sref

/// Android-only typed window-creation value wrapping the framework `Message`
/// handed to `WebChromeClient.onCreateWindow`.
///
/// `makeChildWebEngine(configuration:)` constructs the popup child engine.
class AndroidCreateWindowParams : SwiftProjecting {
    /// Whether the popup was requested as a dialog (versus a new window).
    val isDialog: Boolean

    /// Whether the popup request originated from a user gesture.
    val isUserGesture: Boolean

    /// Snapshot of the parent's configuration, passed through `popupChildMirroredConfiguration()` when creating a child.
    internal val parentConfigurationSnapshot: WebEngineConfiguration

    /**
     * If no snapshot is passed, a newly constructed default WebEngineConfiguration is used.
     */
    constructor(isDialog: Boolean, isUserGesture: Boolean, resultMessage: Message, parentConfigurationSnapshot: WebEngineConfiguration = WebEngineConfiguration()) {
        this.isDialog = isDialog
        this.isUserGesture = isUserGesture
        this.resultMessage = resultMessage.sref()
        this.parentConfigurationSnapshot = parentConfigurationSnapshot
    }

    /// The framework `Message` of the popup request.
    val resultMessage: Message

    /// Creates and returns the popup child engine.
    ///
    /// Constructs a `WebEngine` with the given configuration or `parentConfigurationSnapshot`,
    /// passed through `popupChildMirroredConfiguration()`.
    fun makeChildWebEngine(configuration: WebEngineConfiguration? = null): WebEngine {
        // An explicit configuration replaces the snapshot entirely; the two are never merged, and
        // the mirroring step applies either way.
        val popupConfiguration = (configuration ?: parentConfigurationSnapshot).popupChildMirroredConfiguration()
        return WebEngine(configuration = popupConfiguration)
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    private external fun Swift_projectionImpl(options: Int): () -> Any

    companion object {
    }
}
