/*
 * Takes a photo into the item image directory and reports just its path, not joined with earlier
 * paths. A null or blank path reports nothing.
 */
package com.tc.recordanything.ui.component.itemdetail

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.AppImagePicker

suspend fun takeProductPhoto(onProductImageChanged: (String) -> Unit) {
    val path = AppImagePicker.takePhotoToSandbox(
        sandboxDir = AppFiles.getItemImageDir(),
        tag = "ItemProductImage"
    )

    if (!path.isNullOrBlank()) {
        onProductImageChanged(path)
    }
}
