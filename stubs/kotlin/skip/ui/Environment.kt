/*
 * Stand-in for skip.ui's bridged environment and state holders: EnvironmentValues.shared.bridged(key) wraps
 * the value that the environment holds under a key that the native side names, and StateSupport and
 * AppStorageSupport hold a native peer's @State and @AppStorage storage.
 */
package skip.ui

import skip.bridge.SwiftObjectPointer
import skip.bridge.SwiftPeerBridged

class EnvironmentValues {
    /// Values by bridged key.
    internal val bridgedValues = mutableMapOf<String, Any?>()

    fun bridged(key: String): EnvironmentSupport = EnvironmentSupport(bridgedValues[key])

    companion object {
        val shared = EnvironmentValues()
    }
}

class EnvironmentSupport(val value: Any?)

class StateSupport(private val Swift_peer: SwiftObjectPointer) : SwiftPeerBridged {
    override fun Swift_peer(): SwiftObjectPointer = Swift_peer
}

class AppStorageSupport(private val Swift_peer: SwiftObjectPointer) : SwiftPeerBridged {
    override fun Swift_peer(): SwiftObjectPointer = Swift_peer
}
