/*
 * Stand-in for the skip.bridge library: the handle type and nil value that bridged Kotlin classes keep for
 * their native (Swift) peers, the interface that exposes the handle, and the marker type of the peer
 * constructors that the native side calls.
 */
package skip.bridge

/// Handle of a native peer object.
typealias SwiftObjectPointer = Long

/// The handle of no peer.
const val swiftObjectNil: SwiftObjectPointer = 0L

/// The same nil handle under its other name.
const val SwiftObjectNil: SwiftObjectPointer = swiftObjectNil

/// A Kotlin object that wraps a native peer.
interface SwiftPeerBridged {
    fun Swift_peer(): SwiftObjectPointer
}

/// Marks the constructor that wraps an existing peer, as opposed to one that makes a new peer.
class SwiftPeerMarker
