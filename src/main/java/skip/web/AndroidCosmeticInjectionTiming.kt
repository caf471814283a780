/*
 * Lists the two injection timings a cosmetic rule can prefer, each backed by a string raw value.
 * The companion turns a string back into a case and gives a fixed list of all cases.
 */
package skip.web

import skip.lib.Array
import skip.lib.CaseIterable
import skip.lib.CaseIterableCompanion
import skip.lib.RawRepresentable
import skip.lib.SwiftProjecting
import skip.lib.arrayOf

/// Android-only intended injection startup timing for cosmetic rules.
enum class AndroidCosmeticInjectionTiming(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): CaseIterable, RawRepresentable<String>, SwiftProjecting {
    documentStart("documentStart"),
    pageLifecycle("pageLifecycle");

    override fun Swift_projection(options: Int): () -> Any = Swift_projectionImpl(options)
    /**
     * Declared external, so the projection needs a native implementation loaded at run time.
     */
    private external fun Swift_projectionImpl(options: Int): () -> Any

    companion object: CaseIterableCompanion<AndroidCosmeticInjectionTiming> {
        /**
         * Only an exact, case-sensitive match gives a case; any other string, including an empty
         * one, gives null.
         */
        fun init(rawValue: String): AndroidCosmeticInjectionTiming? {
            return when (rawValue) {
                "documentStart" -> AndroidCosmeticInjectionTiming.documentStart
                "pageLifecycle" -> AndroidCosmeticInjectionTiming.pageLifecycle
                else -> null
            }
        }

        /**
         * Builds a new array on each access, in declaration order.
         */
        override val allCases: Array<AndroidCosmeticInjectionTiming>
            get() = arrayOf(documentStart, pageLifecycle)
    }
}
