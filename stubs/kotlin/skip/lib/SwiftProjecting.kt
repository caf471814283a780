/*
 * Stand-in for skip.lib's projection interface: a type whose native side can hand out a projection of it.
 */
package skip.lib

interface SwiftProjecting {
    fun Swift_projection(options: Int): () -> Any?
}
