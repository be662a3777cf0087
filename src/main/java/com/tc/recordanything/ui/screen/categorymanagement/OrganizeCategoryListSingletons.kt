/*
 * Holds composable lambdas as object properties, created once, so every access returns the same
 * instance. They are a 60 dp spacer for a lazy list item and four text labels in the bodyMedium
 * style. Changing a label's text or style here changes it everywhere that property is used.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tc.recordanything.ui.component.common.AppColors

object OrganizeCategoryListSingletons {
    /**
     * Blank 60 dp tall item with no content, used as a fixed gap inside a lazy list.
     */
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(60.dp))
    }
    val newSubcategoryLabelLambda: @Composable () -> Unit = {
        Text(text = "新增子分类", style = MaterialTheme.typography.bodyMedium)
    }
    val renameLabelLambda: @Composable () -> Unit = {
        Text(text = "重命名", style = MaterialTheme.typography.bodyMedium)
    }
    val moveLevelLabelLambda: @Composable () -> Unit = {
        Text(text = "移动层级", style = MaterialTheme.typography.bodyMedium)
    }
    /**
     * This is the only label that sets a color, AppColors.InfoPalette.main; the others keep the
     * default text color.
     */
    val deleteLabelLambda: @Composable () -> Unit = {
        Text(text = "删除", color = AppColors.InfoPalette.main, style = MaterialTheme.typography.bodyMedium)
    }
}
