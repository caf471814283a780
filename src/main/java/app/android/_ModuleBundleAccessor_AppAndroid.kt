/*
 * Exposes the module's resource bundle, Bundle.module, as a property.
 */
package app.android

import skip.foundation.Bundle

class _ModuleBundleAccessor_AppAndroid {
    val moduleBundle: Bundle = Bundle.module
}
