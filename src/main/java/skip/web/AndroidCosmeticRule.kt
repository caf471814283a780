/*
 * Describes one cosmetic rule as value-type data: selectors to hide, an optional source URL-filter
 * pattern, origin and domain lists, a frame scope and a preferred timing. The constructor
 * normalizes the selectors, so rules built through it never hold blank or padded entries, but
 * later assignments to hiddenSelectors are stored without normalizing. Every setter wraps its
 * store in willmutate and didmutate, and scopy goes through a private constructor that copies
 * field by field. Companion helpers trim the selectors and turn them into hide-only CSS.
 */
package skip.web

import skip.foundation.CharacterSet
import skip.foundation.trimmingCharacters
import skip.lib.Array
import skip.lib.MutableStruct
import skip.lib.SwiftProjecting
import skip.lib.arrayOf
import skip.lib.filter
import skip.lib.isEmpty
import skip.lib.sref

/// Android-only normalized cosmetic rule produced for the WebView backend.
///
/// Rules are data: selectors, filter hints, frame scope, and preferred injection timing.
class AndroidCosmeticRule: MutableStruct, SwiftProjecting {
    /// Selectors compiled to CSS for the supported Android subset.
    var hiddenSelectors: Array<String>
        get() = field.sref({ this.hiddenSelectors = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    /// URL-filter pattern that this rule came from, if any.
    var urlFilterPattern: String?
        set(newValue) {
            // No sref is applied here, unlike the array properties, because a String cannot be
            // changed in place.
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * The public constructor defaults this list to the single entry "*".
     */
    var allowedOriginRules: Array<String>
        get() = field.sref({ this.allowedOriginRules = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    var ifDomainList: Array<String>
        get() = field.sref({ this.ifDomainList = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    var unlessDomainList: Array<String>
        get() = field.sref({ this.unlessDomainList = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    var frameScope: AndroidCosmeticFrameScope
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    var preferredTiming: AndroidCosmeticInjectionTiming
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * Only hiddenSelectors is normalized here. For example, [" .ad ", "", "#x"] is stored as
     * [".ad", "#x"]. The other arrays are stored as given, and the defaults make a main-frame-only
     * rule with documentStart timing.
     */
    constructor(hiddenSelectors: Array<String> = arrayOf(), urlFilterPattern: String? = null, allowedOriginRules: Array<String> = arrayOf("*"), ifDomainList: Array<String> = arrayOf(), unlessDomainList: Array<String> = arrayOf(), frameScope: AndroidCosmeticFrameScope = AndroidCosmeticFrameScope.mainFrameOnly, preferredTiming: AndroidCosmeticInjectionTiming = AndroidCosmeticInjectionTiming.documentStart) {
        this.hiddenSelectors = AndroidCosmeticRule.normalizedHiddenSelectors(hiddenSelectors)
        this.urlFilterPattern = urlFilterPattern
        this.allowedOriginRules = allowedOriginRules
        this.ifDomainList = ifDomainList
        this.unlessDomainList = unlessDomainList
        this.frameScope = frameScope
        this.preferredTiming = preferredTiming
    }

    /**
     * Used only by scopy. It takes the already-normalized selectors as they are, without
     * normalizing again, and its cast assumes the argument is an AndroidCosmeticRule.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as AndroidCosmeticRule
        this.hiddenSelectors = copy.hiddenSelectors
        this.urlFilterPattern = copy.urlFilterPattern
        this.allowedOriginRules = copy.allowedOriginRules
        this.ifDomainList = copy.ifDomainList
        this.unlessDomainList = copy.unlessDomainList
        this.frameScope = copy.frameScope
        this.preferredTiming = copy.preferredTiming
    }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = AndroidCosmeticRule(this)

    override fun equals(other: Any?): Boolean {
        if (other !is AndroidCosmeticRule) return false
        // Equality compares all seven stored properties, with each array compared through its own
        // equals.
        return hiddenSelectors == other.hiddenSelectors && urlFilterPattern == other.urlFilterPattern && allowedOriginRules == other.allowedOriginRules && ifDomainList == other.ifDomainList && unlessDomainList == other.unlessDomainList && frameScope == other.frameScope && preferredTiming == other.preferredTiming
    }

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    private external fun Swift_projectionImpl(options: Int): () -> Any

    companion object {
        /// Trims whitespace from selectors and drops empty ones, preserving order.
        internal fun normalizedHiddenSelectors(selectors: Array<String>): Array<String> {
            // Trims each entry with the whitespace-and-newlines set, then drops entries that
            // became empty, keeping order. For example, [" a ", "   ", "b"] becomes ["a", "b"].
            return selectors.map { it.trimmingCharacters(CharacterSet.whitespacesAndNewlines) }.filter { !it.isEmpty }
        }

        /// Converts selectors into hide-only CSS rules.
        internal fun hideCSS(for_: Array<String>): Array<String> {
            // Normalizes first, so blank selectors make no rule. For example, [" .ad "] yields
            // [".ad { display: none !important; }"].
            return normalizedHiddenSelectors(for_).map { it + " { display: none !important; }" }
        }
    }
}
