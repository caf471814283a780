/*
 * Holds the value-type plan for cosmetic injection: rules meant for document-start injection and
 * plain CSS strings for lifecycle rules. Each setter applies sref to the new array and wraps the
 * store in willmutate and didmutate, so a containing struct sees every change.
 */
package skip.web

import skip.lib.Array
import skip.lib.MutableStruct
import skip.lib.arrayOf
import skip.lib.sref

/// Android-only runtime plan for cosmetic injection on the WebView backend.
///
/// Split into document-start rules and lifecycle CSS.
internal class AndroidCosmeticInjectionPlan: MutableStruct {
    /// Rules intended for `documentStart` injection.
    internal var documentStartRules: Array<AndroidCosmeticRule>
        get() = field.sref({ this.documentStartRules = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }
    /// CSS for `pageLifecycle` rules.
    internal var lifecycleCSS: Array<String>
        get() = field.sref({ this.lifecycleCSS = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    constructor(documentStartRules: Array<AndroidCosmeticRule> = arrayOf(), lifecycleCSS: Array<String> = arrayOf()) {
        this.documentStartRules = documentStartRules
        this.lifecycleCSS = lifecycleCSS
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * Builds a new plan from the current arrays, which pass through the getters' sref on the way
     * in.
     */
    override fun scopy(): MutableStruct = AndroidCosmeticInjectionPlan(documentStartRules, lifecycleCSS)
}
