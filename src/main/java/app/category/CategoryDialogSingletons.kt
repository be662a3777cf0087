/*
 * Keeps one shared composable label lambda in an object, so callers reuse the same instance rather
 * than building a new lambda on each composition.
 */
package app.category

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object CategoryDialogSingletons {
    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, and the label is
     * drawn gray, 14sp and medium weight.
     */
    val closeButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "关闭",
            color = Color(0xFF999999),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
