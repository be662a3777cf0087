package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tc.recordanything.ui.component.common.AppColors

/**
 * Shown while the item list loads and nothing is displayed yet.
 */
@Composable
fun ItemListLoadingState() {
    // Fills the list area so the spinner is centered in it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppColors.swatch1)
    }
}

/**
 * Shown when the (filtered) item list has no items.
 */
@Composable
fun ItemListEmptyState() {
    // Centered in the full list area, like the loading state.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = "暂无物品",
            color = AppColors.swatch17,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
