/*
 * Exposes the module's resource bundle, taken from _moduleBundle, as a property.
 */
package app.android

import skip.foundation.Bundle

class _ModuleBundleAccessor_AppAndroid {
    val moduleBundle: Bundle = _moduleBundle
}
