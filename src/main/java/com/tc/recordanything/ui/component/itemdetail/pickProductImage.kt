/*
 * Picks an image into the item image directory and reports just its path, not appended to
 * anything. A null or blank path reports nothing.
 */
package com.tc.recordanything.ui.component.itemdetail

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.AppImagePicker

suspend fun pickProductImage(onProductImageChanged: (String) -> Unit) {
    val path = AppImagePicker.pickImageToSandbox(
        sandboxDir = AppFiles.getItemImageDir(),
        tag = "ItemProductImage"
    )

    if (!path.isNullOrBlank()) {
        onProductImageChanged(path)
    }
}
