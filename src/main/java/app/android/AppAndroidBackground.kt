/*
 * Exposes a native Swift background-work object to Kotlin through a Long handle, offering a
 * suspending refresh and a plain cancel call. refresh runs inside Async.run and parks its
 * coroutine until the native side invokes the callback it was given. Callers therefore resume only
 * when that native work reports completion. The handle is set in the constructor and released in
 * finalize, and it is the only value that equals and hashCode compare.
 */
package app.android

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.Async
import skip.lib.SwiftProjecting

class AppAndroidBackground: SwiftPeerBridged, SwiftProjecting {
    var Swift_peer: Long = swiftObjectNil

    constructor(peer: Long, marker: SwiftPeerMarker) {
        Swift_peer = peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SwiftPeerBridged) {
            return false
        }
        return Swift_peer == other.Swift_peer()
    }

    override fun hashCode(): Int {
        return Swift_peer.hashCode()
    }

    companion object {
        val shared: AppAndroidBackground
            get() = Swift_Companion_shared()

        private external fun Swift_Companion_shared(): AppAndroidBackground
    }

    suspend fun refresh() {
        return Async.run l@{
            // Suspends until the native side invokes the completion callback
            suspendCoroutine { continuation ->
                Swift_callback_refresh_0(Swift_peer) {
                    // A continuation from suspendCoroutine may be resumed only once, so a second
                    // invocation of this callback would throw IllegalStateException.
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * cancel does not suspend; it only passes the handle to the native cancel function and does
     * not itself resume a pending refresh.
     */
    fun cancel() = Swift_cancel_1(Swift_peer)

    override fun Swift_peer(): Long {
        return Swift_peer
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_callback_refresh_0(peer: Long, f_callback: () -> Unit)

    private external fun Swift_cancel_1(peer: Long)

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)
}
