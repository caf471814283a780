/*
 * Pads wrapped content by the on-screen keyboard's insets using Compose imePadding, with no Swift
 * peer.
 */
package app.android

import androidx.compose.foundation.layout.imePadding

class KeyboardPaddingModifier : skip.ui.ContentModifier {

    override fun modify(view: skip.ui.View): skip.ui.View = view.composeModifier { modifier: androidx.compose.ui.Modifier ->
        modifier.imePadding()
    }
}
