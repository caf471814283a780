/*
 * Describes a download as a value holding the URL, suggested filename, MIME type,
 * Content-Disposition and length, with equality and hashing over all five fields. The companion
 * decides whether a response is downloaded or shown inline, using the disposition type, the MIME
 * type and the URL's file extension.
 */
package skip.web

import skip.foundation.CharacterSet
import skip.foundation.URL
import skip.foundation.trimmingCharacters
import skip.lib.Hasher
import skip.lib.SwiftProjecting
import skip.lib.lowercased
import skip.lib.split
import skip.lib.sref

class WebDownloadRequest : SwiftProjecting {
    constructor(
        url: URL,
        suggestedFilename: String? = null,
        mimeType: String? = null,
        contentDisposition: String? = null,
        contentLength: Long? = null
    ) {
        this.url = url.sref()
        this.suggestedFilename = suggestedFilename
        this.mimeType = mimeType
        this.contentDisposition = contentDisposition
        // A negative length means unknown, so only nonnegative lengths are kept.
        this.contentLength = contentLength?.takeIf({ it >= 0 })
    }

    val url: URL
    val suggestedFilename: String?
    val mimeType: String?
    val contentDisposition: String?
    val contentLength: Long?

    override fun equals(other: Any?): Boolean {
        val rhs = other as? WebDownloadRequest ?: return false
        // Because contentLength is normalized in the constructor, requests built with -1 and with
        // null compare equal, since both store null.
        return url == rhs.url && suggestedFilename == rhs.suggestedFilename && mimeType == rhs.mimeType && contentDisposition == rhs.contentDisposition && contentLength == rhs.contentLength
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, so equal requests always get equal
        // hashes.
        var result = 1
        result = Hasher.combine(result, url)
        result = Hasher.combine(result, suggestedFilename)
        result = Hasher.combine(result, mimeType)
        result = Hasher.combine(result, contentDisposition)
        result = Hasher.combine(result, contentLength)
        return result
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)

    /**
     * Declared external, so the body comes from a native library loaded at runtime.
     */
    private external fun Swift_projectionImpl(options: Int): () -> Any

    companion object {
        /**
         * Example: canShowMIMEType true, disposition "inline", MIME "application/octet-stream;
         * charset=binary", URL ending "/a.bin" takes the octet-stream branch with no media signal
         * and returns false, so it is shown inline.
         */
        fun shouldTreatResponseAsDownload(canShowMIMEType: Boolean, contentDisposition: String?, mimeType: String? = null, url: URL? = null): Boolean {
            // An explicit attachment disposition always wins; URLs that look like playable media or
            // HLS/DASH manifests stay inline, and generic octet-stream responses otherwise fall back to download.
            if (normalizedContentDispositionType(contentDisposition) == "attachment") {
                return true
            }
            val isInlineContentDisposition = normalizedContentDispositionType(contentDisposition) == "inline"

            // Octet-stream is commonly reused for streaming chunks, but known media file and HLS/DASH manifest URL signals make those inline
            if (normalizedMIMEType(mimeType) == "application/octet-stream") {
                // Octet-stream with no inline disposition, or with a type that cannot be shown,
                // becomes a download.
                return if (hasKnownPlayableMediaSignal(url)) false else !(isInlineContentDisposition && canShowMIMEType)
            }

            // Otherwise the response is shown inline when the URL looks like playable media or the MIME type can be shown
            if (hasKnownPlayableMediaSignal(url)) {
                return false
            }
            if (isInlineContentDisposition && canShowMIMEType) {
                return false
            }
            // An inline disposition cannot keep a MIME type that cannot be shown from being
            // downloaded.
            return !canShowMIMEType
        }

        private fun normalizedContentDispositionType(contentDisposition: String?): String? {
            // Only the disposition type token before any parameters is compared, trimmed and lowercased.
            val disposition = contentDisposition ?: return null
            // With maxSplits 1, "Attachment; filename=a;b" yields "Attachment", which becomes
            // "attachment" after trimming and lowercasing.
            val dispositionToken = disposition.split(";", maxSplits = 1).first?.trimmingCharacters(CharacterSet.whitespacesAndNewlines)
            return dispositionToken?.lowercased()
        }

        private fun normalizedMIMEType(mimeType: String?): String? {
            // MIME types can carry parameters (for example application/octet-stream;charset=binary); only the type token is compared.
            val mime = mimeType ?: return null
            val mimeToken = mime.split(";", maxSplits = 1).first?.trimmingCharacters(CharacterSet.whitespacesAndNewlines)
            return mimeToken?.lowercased()
        }

        private fun hasKnownPlayableMediaSignal(url: URL?): Boolean {
            // Lowercasing lets "MOV" match "mov"; a null URL or a missing extension gives false.
            val pathExtension = url?.pathExtension?.lowercased()
            return when (pathExtension) {
                "aac", "flac", "m4a", "mp3", "oga", "ogg", "opus", "wav",
                "3gp", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "webm",
                "m3u8", "mpd", "ts" -> true
                else -> false
            }
        }
    }
}
