/*
 * Wraps a native Swift app-delegate object behind a Long handle so Kotlin code can forward Android
 * lifecycle events to it. Each lifecycle method passes the stored handle to a matching external
 * function, which does the actual work on the Swift side. The companion's shared property asks the
 * native side for the instance on every read rather than caching it. The handle is set once in the
 * constructor and released in finalize, after which it holds swiftObjectNil.
 */
package app.android

import skip.bridge.SwiftPeerBridged
import skip.bridge.SwiftPeerMarker
import skip.bridge.swiftObjectNil
import skip.lib.SwiftProjecting

class AppAndroidAppDelegate: SwiftPeerBridged, SwiftProjecting {
    /**
     * Handle to the Swift object that every external call in this class receives; it holds
     * swiftObjectNil before construction and after finalize.
     */
    var Swift_peer: Long = swiftObjectNil

    constructor(peer: Long, marker: SwiftPeerMarker) {
        Swift_peer = peer
    }

    fun finalize() {
        Swift_release(Swift_peer)
        Swift_peer = swiftObjectNil
    }

    /**
     * Equality uses only the handle, so any SwiftPeerBridged object that wraps the same Swift
     * object compares equal, whatever its Kotlin class; hashCode uses the same handle to stay
     * consistent.
     */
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
        val shared: AppAndroidAppDelegate
            get() = Swift_Companion_shared()

        private external fun Swift_Companion_shared(): AppAndroidAppDelegate
    }

    fun onInit() = Swift_onInit_0(Swift_peer)

    fun onLaunch() = Swift_onLaunch_1(Swift_peer)

    fun onResume() = Swift_onResume_2(Swift_peer)

    fun onPause() = Swift_onPause_3(Swift_peer)

    fun onStop() = Swift_onStop_4(Swift_peer)

    fun onConfigurationChanged() = Swift_onConfigurationChanged_5(Swift_peer)

    fun onDestroy() = Swift_onDestroy_6(Swift_peer)

    fun onLowMemory() = Swift_onLowMemory_7(Swift_peer)

    override fun Swift_peer(): Long {
        return Swift_peer
    }

    override fun Swift_projection(options: Int): () -> Any {
        return Swift_projectionImpl(options)
    }

    private external fun Swift_onConfigurationChanged_5(peer: Long)

    private external fun Swift_onDestroy_6(peer: Long)

    private external fun Swift_onInit_0(peer: Long)

    private external fun Swift_onLaunch_1(peer: Long)

    private external fun Swift_onLowMemory_7(peer: Long)

    private external fun Swift_onPause_3(peer: Long)

    private external fun Swift_onResume_2(peer: Long)

    private external fun Swift_onStop_4(peer: Long)

    private external fun Swift_projectionImpl(options: Int): () -> Any

    private external fun Swift_release(peer: Long)
}
