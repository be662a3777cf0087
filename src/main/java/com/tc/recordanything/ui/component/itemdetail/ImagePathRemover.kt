/*
 * Reports imagePaths with every copy of value removed, comma-joined; removing the only path
 * reports an empty string.
 */
package com.tc.recordanything.ui.component.itemdetail

class ImagePathRemover(
    val imagePaths: List<String>,
    val onValueChanged: (String) -> Unit,
    val value: String
) : () -> Unit {
    override fun invoke() {
        onValueChanged(
            imagePaths
                .filterNot { it == value }
                .joinToString(",")
        )
    }
}
