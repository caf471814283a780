/*
 * Describes every failure that can occur while preparing content blockers, as a closed family of
 * cases that each carry one or two strings. The companion factories build the cases and return the
 * base type. errorDescription turns any case into a readable message through one exhaustive match.
 * Equality between cases compares only their strings. Swift_projection hands off to a native
 * implementation.
 */
package skip.web

import skip.foundation.LocalizedError
import skip.lib.SwiftProjecting

/**
 * Errors raised while preparing content blockers.
 *
 * Each case carries its associated values, such as the affected path or rule identifier
 * and a human-readable description of the underlying failure.
 */
sealed class WebContentBlockerError: Exception(), skip.lib.Error, LocalizedError, SwiftProjecting {
    /**
     * Carries one unnamed string and, unlike the path or identifier cases, exposes no named alias,
     * so readers use associated0 directly.
     */
    class StoreUnavailableCase(val associated0: String): WebContentBlockerError() {
        /**
         * Two errors are equal only when they are the same case with equal strings; the thrown
         * exception's stack trace and identity are ignored, so the same failure raised from two
         * places compares equal.
         */
        override fun equals(other: Any?): Boolean = other is StoreUnavailableCase && associated0 == other.associated0
    }
    class FileReadFailedCase(val associated0: String, val associated1: String): WebContentBlockerError() {
        /**
         * path and description are read once from the constructor values, so each returns the same
         * string as associated0 and associated1.
         */
        val path = associated0
        val description = associated1
        /**
         * Both strings must match, so ("rules.json", "denied") and ("rules.json", "missing") are
         * not equal.
         */
        override fun equals(other: Any?): Boolean = other is FileReadFailedCase && this.associated0 == other.associated0 && this.associated1 == other.associated1
    }
    class FileEncodingFailedCase(val associated0: String): WebContentBlockerError() {
        val path = associated0
        override fun equals(other: Any?): Boolean = other is FileEncodingFailedCase && associated0 == other.associated0
    }
    /**
     * identifier is the compiled blocker that was being looked up, and description is the
     * underlying failure text.
     */
    class CacheLookupFailedCase(val associated0: String, val associated1: String): WebContentBlockerError() {
        val identifier = associated0
        val description = associated1
        override fun equals(other: Any?): Boolean = other is CacheLookupFailedCase && this.associated0 == other.associated0 && this.associated1 == other.associated1
    }
    class CompilationFailedCase(val associated0: String, val associated1: String): WebContentBlockerError() {
        val path = associated0
        val description = associated1
        override fun equals(other: Any?): Boolean = other is CompilationFailedCase && this.associated0 == other.associated0 && this.associated1 == other.associated1
    }
    class MetadataReadFailedCase(val associated0: String): WebContentBlockerError() {
        override fun equals(other: Any?): Boolean = other is MetadataReadFailedCase && associated0 == other.associated0
    }
    class MetadataWriteFailedCase(val associated0: String): WebContentBlockerError() {
        override fun equals(other: Any?): Boolean = other is MetadataWriteFailedCase && associated0 == other.associated0
    }
    /**
     * Raised when an already compiled blocker could not be removed; identifier names that blocker.
     */
    class StaleRuleRemovalFailedCase(val associated0: String, val associated1: String): WebContentBlockerError() {
        val identifier = associated0
        val description = associated1
        override fun equals(other: Any?): Boolean = other is StaleRuleRemovalFailedCase && this.associated0 == other.associated0 && this.associated1 == other.associated1
    }
    /**
     * Holds only free-form text about the timeout, with no path or identifier.
     */
    class OperationTimedOutCase(val associated0: String): WebContentBlockerError() {
        override fun equals(other: Any?): Boolean = other is OperationTimedOutCase && associated0 == other.associated0
    }

    /**
     * Each factory returns the sealed base type, so call sites can throw it without naming a
     * subclass. The parameter names match the aliases the case exposes.
     */
    companion object {
        /**
         * Single-value cases keep associated0 as the parameter name because they have no named
         * field.
         */
        fun storeUnavailable(associated0: String): WebContentBlockerError = StoreUnavailableCase(associated0)
        fun fileReadFailed(path: String, description: String): WebContentBlockerError = FileReadFailedCase(path, description)
        fun fileEncodingFailed(path: String): WebContentBlockerError = FileEncodingFailedCase(path)
        fun cacheLookupFailed(identifier: String, description: String): WebContentBlockerError = CacheLookupFailedCase(identifier, description)
        fun compilationFailed(path: String, description: String): WebContentBlockerError = CompilationFailedCase(path, description)
        fun metadataReadFailed(associated0: String): WebContentBlockerError = MetadataReadFailedCase(associated0)
        fun metadataWriteFailed(associated0: String): WebContentBlockerError = MetadataWriteFailedCase(associated0)
        fun staleRuleRemovalFailed(identifier: String, description: String): WebContentBlockerError = StaleRuleRemovalFailedCase(identifier, description)
        fun operationTimedOut(associated0: String): WebContentBlockerError = OperationTimedOutCase(associated0)
    }

    /**
     * Built fresh from the stored strings on every read. For example, fileReadFailed("rules.json",
     * "no such file") yields "Failed to read content blocker file at rules.json: no such file".
     */
    override val errorDescription: String
        get() {
        // The when has no else branch, so it must cover every subclass; adding a case stops
        // compilation until a message is added here.
        return when (this) {
            is StoreUnavailableCase -> "Content blocker store unavailable: ${associated0}"
            is FileReadFailedCase -> "Failed to read content blocker file at ${associated0}: ${associated1}"
            is FileEncodingFailedCase -> "Content blocker file is not valid UTF-8: ${associated0}"
            is CacheLookupFailedCase -> "Failed to look up compiled content blocker ${associated0}: ${associated1}"
            is CompilationFailedCase -> "Failed to compile content blocker file at ${associated0}: ${associated1}"
            is MetadataReadFailedCase -> "Failed to read content blocker metadata: ${associated0}"
            is MetadataWriteFailedCase -> "Failed to write content blocker metadata: ${associated0}"
            is StaleRuleRemovalFailedCase -> "Failed to remove stale compiled content blocker ${associated0}: ${associated1}"
            is OperationTimedOutCase -> "Timed out while preparing content blockers: ${associated0}"
        }
    }

    /**
     * Passes options through unchanged and returns whatever closure the native side produces.
     */
    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    /**
     * Declared external, so its body comes from a native library loaded at runtime; calling it
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    private external fun Swift_projectionImpl(options: Int): () -> Any
}
