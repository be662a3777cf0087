/*
 * Value holder describing an item type by its id, name, emoji and display color.
 */
package app.category

import androidx.compose.ui.graphics.Color

data class ItemTypeInfo(
    val typeId: Long,
    val name: String,
    val emoji: String,
    val color: Color,
)
