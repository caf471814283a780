/*
 * Stand-in for skip.lib's Swift Array: an ordered collection with value semantics, so a copy (sref) never
 * shares changes with the original, and its struct elements are copied along with it.
 */
package skip.lib

class Array<Element>: MutableStruct {
    internal val storage: List<Element>

    constructor(elements: Iterable<Element>) {
        storage = elements.map { it.sref() }
    }

    val first: Element?
        get() = storage.firstOrNull()

    fun <R> map(transform: (Element) -> R): Array<R> = Array(storage.map(transform))

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = Array(storage)

    override fun equals(other: Any?): Boolean = other is Array<*> && storage == other.storage

    override fun hashCode(): Int = storage.hashCode()

    override fun toString(): String = storage.toString()
}

fun <Element> arrayOf(vararg elements: Element): Array<Element> = Array(elements.asList())

fun <Element> Array<Element>.filter(isIncluded: (Element) -> Boolean): Array<Element> = Array(storage.filter(isIncluded))
