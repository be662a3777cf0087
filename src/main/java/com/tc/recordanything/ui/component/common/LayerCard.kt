package com.tc.recordanything.ui.component.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Corner radii shared by cards and thumbnails. */
object Corners {
    val small = 8.dp
    val medium = 12.dp
    val large = 16.dp
}

/** Shadow elevations shared by cards. */
object Elevations {
    val card = 2.dp
}

/** The standard white content card: large corners, a light shadow. */
@Composable
fun LayerCard(
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
    content: @Composable ColumnScope.() -> Unit,
) {
    // A caller that passes its own colors replaces the whole default, so it must set
    // containerColor itself to keep the white card.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(Corners.large),
        colors = colors,
        elevation = CardDefaults.cardElevation(defaultElevation = Elevations.card),
        content = content,
    )
}

/** A [LayerCard] for dense lists: medium corners and a flatter shadow. */
@Composable
fun CompactLayerCard(
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The 1 dp elevation is a literal, not taken from Elevations, so changing Elevations.card
    // leaves compact cards as they are.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(Corners.medium),
        colors = colors,
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        content = content,
    )
}
