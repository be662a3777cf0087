/*
 * Renders a LazyRow of fixed-width cards, one per PreviewItem. Each card shows an optional image,
 * the name, the quantity and any price or expiry text. The row holds no state and reports taps
 * only through onItemClick.
 */
package com.tc.recordanything.ui.component.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.screen.hometab.PreviewItem

/**
 * Horizontal row of the items an assistant reply refers to; tapping a card calls [onItemClick]
 * (the chat opens the item's detail page).
 */
@Composable
fun PreviewItemRow(
    items: List<PreviewItem>,
    onItemClick: (PreviewItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Cards are 8.dp apart, with 4.dp of padding at each end of the row.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items are keyed by id, so ids must be unique within the list; a repeated key makes the
        // lazy list throw.
        items(items, key = { it.id }) { item ->
            Card(
                modifier = Modifier.width(140.dp).clickable { onItemClick(item) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
            ) {
                Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Without an image URL the card skips the 72.dp image, so cards in one row can
                    // differ in height.
                    if (item.imageUrl != null) {
                        // Crop fills the full-width, 72.dp-high box and trims the overflow, and
                        // clip then rounds its corners.
                        AsyncImage(
                            model = item.imageUrl,
                            contentDescription = item.name,
                            modifier = Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                    // The name is kept to one line with an ellipsis, so a long name does not make
                    // the 140.dp card taller.
                    Text(
                        text = item.name,
                        fontWeight = FontWeight.Medium,
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The quantity line is always shown, while the price and expiry lines each
                    // appear only when their value is non-null.
                    Text(text = item.quantity, color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                    // Price uses the primary colour to stand apart from the secondary-coloured
                    // quantity and expiry lines.
                    item.price?.let { Text(text = it, color = AppColors.primary, style = MaterialTheme.typography.labelSmall, maxLines = 1) }
                    item.expiryDate?.let { Text(text = it, color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 1) }
                }
            }
        }
    }
}
