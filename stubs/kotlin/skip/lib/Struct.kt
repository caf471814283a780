/*
 * Stand-in for skip.lib's value-type support: a mutable struct copies itself on sref, and its setters call
 * willmutate and didmutate so that, once the outermost change ends, the container that handed out the copy
 * (supdate) stores the changed value.
 */
package skip.lib

interface MutableStruct {
    /// Called with the struct after each change, to store it back into its container.
    var supdate: ((Any) -> Unit)?
    /// Depth of the changes in progress.
    var smutatingcount: Int
    fun scopy(): MutableStruct

    fun willmutate() {
        smutatingcount += 1
    }

    fun didmutate() {
        smutatingcount -= 1
        if (smutatingcount == 0) {
            supdate?.invoke(this)
        }
    }
}

/// Value semantics: a struct is copied, with `onupdate` told of the copy's changes; other values pass as they are.
@Suppress("UNCHECKED_CAST")
fun <T> T.sref(onupdate: ((T) -> Unit)? = null): T {
    if (this !is MutableStruct) {
        return this
    }
    val copy = scopy()
    if (onupdate != null) {
        copy.supdate = { onupdate(it as T) }
    }
    return copy as T
}
