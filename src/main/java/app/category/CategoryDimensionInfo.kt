/*
 * Plain data holder pairing an owner type id with a label, subtitle and accent color.
 */
package app.category

import androidx.compose.ui.graphics.Color

data class CategoryDimensionInfo(
    val ownerType: Long,
    val label: String,
    val subtitle: String,
    val accentColor: Color,
)
