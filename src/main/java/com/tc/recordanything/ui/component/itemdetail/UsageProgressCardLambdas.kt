/*
 * Keeps the content shown when an item is fully used as a single object property, giving callers
 * one stable lambda. The content is a padded row holding an error-coloured warning icon, a fixed
 * gap, and a short error-coloured message in small body text.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** UsageProgressCard 使用的 Composable lambda。 */
internal object UsageProgressCardLambdas {
    /**
     * The ColumnScope receiver lets this lambda be passed wherever Column content is expected.
     */
    val fullyUsedLambda: @Composable ColumnScope.() -> Unit =
        {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description, and the message text beside it states the
                // condition.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.error
                )
                // A fixed 8dp gap separates the 16dp icon from the text.
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "物品已用完",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
}
