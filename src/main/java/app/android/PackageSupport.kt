/*
 * Exposes this module's resource bundle, created lazily on first access.
 */
package app.android

import skip.foundation.Bundle

private val moduleBundle: Bundle by lazy {
    Bundle(_ModuleBundleLocator::class)
}

val Bundle.Companion.module: Bundle
    get() = moduleBundle
