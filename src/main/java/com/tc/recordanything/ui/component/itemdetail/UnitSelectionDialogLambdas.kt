/*
 * Keeps the fixed composable content of the unit selection dialog as properties of one object, so
 * each lambda is built once and callers pass a stable instance. They supply the close icon, the
 * search placeholder text, the search icon, and a not-found row for a lazy list.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 单位选择对话框使用的 Composable lambda。 */
internal object UnitSelectionDialogLambdas {
    /**
     * The tint is read from the theme at composition time, so the icon follows the current colour
     * scheme.
     */
    val closeIconLambda: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    val searchPlaceholderLambda: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        Text("搜索单位...")
    }

    /**
     * The tint uses the theme's primary colour, while the close icon uses onSurfaceVariant.
     */
    val searchIconLambda: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        Icon(
            Icons.Default.Search,
            contentDescription = "搜索",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The LazyItemScope receiver means this can only be used as item content inside a lazy list.
     */
    val unitNotFoundLazyItemLambda: @Composable LazyItemScope.() -> Unit =
        {
            EmptyStateEntry("未找到相关单位")
        }

    /**
     * It shows the same text as unitNotFoundLazyItemLambda and has the same receiver type.
     */
    val unitNotFoundLazyLambda: @Composable LazyItemScope.() -> Unit =
        {
            EmptyStateEntry("未找到相关单位")
        }
}
