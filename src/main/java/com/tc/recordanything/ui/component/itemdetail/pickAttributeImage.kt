/*
 * Picks an image into the item image directory and reports value plus ",path" (for example "a,b"),
 * or the path alone if value is blank. A null or blank path reports nothing.
 */
package com.tc.recordanything.ui.component.itemdetail

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.AppImagePicker

suspend fun pickAttributeImage(
    value: String,
    onValueChanged: (String) -> Unit
) {
    val path = AppImagePicker.pickImageToSandbox(
        sandboxDir = AppFiles.getItemImageDir(),
        tag = "AttributeImage"
    )

    if (!path.isNullOrBlank()) {
        val newValue = if (value.isNotBlank()) {
            "$value,$path"
        } else {
            path
        }
        onValueChanged(newValue)
    }
}
