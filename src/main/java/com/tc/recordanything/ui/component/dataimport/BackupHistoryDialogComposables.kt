/*
 * Provides the close-button label slot for the backup history dialog as a RowScope lambda created
 * once on the object; it delegates to a private composable that renders a medium-weight labelLarge
 * text.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * 渲染 BackupHistoryDialog 的各个 Lambda 组合项
 */
object BackupHistoryDialogComposables {

    val closeButtonLambda: @Composable RowScope.() -> Unit = {
        closeButtonLabel()
    }

    @Composable
    private fun RowScope.closeButtonLabel() {
        Text(
            text = "关闭",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Medium
        )
    }
}
