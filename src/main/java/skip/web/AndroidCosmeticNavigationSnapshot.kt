/*
 * Records one resolved cosmetic decision for a navigation: the main-page URL, whether it is
 * whitelisted, and the chosen rules, all fixed at construction.
 */
package skip.web

import skip.foundation.URL
import skip.lib.Array
import skip.lib.sref

/// Android-only immutable snapshot of one resolved Android cosmetic navigation decision:
/// main-page URL, whitelist state, and rule set.
internal class AndroidCosmeticNavigationSnapshot {
    internal val mainPageURL: URL
    internal val isWhitelisted: Boolean
    internal val rules: Array<AndroidCosmeticRule>

    constructor(mainPageURL: URL, isWhitelisted: Boolean, rules: Array<AndroidCosmeticRule>) {
        this.mainPageURL = mainPageURL.sref()
        this.isWhitelisted = isWhitelisted
        this.rules = rules.sref()
    }
}
