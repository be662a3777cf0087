/*
 * Supplies button content slots for a backup file item. Each public val is a RowScope lambda
 * created once when the object initialises, so callers get the same instance on every
 * recomposition. Each lambda only delegates to a private RowScope extension composable that
 * renders one 18 dp icon or one labelLarge medium-weight text. The RowScope receiver lets these
 * lambdas be passed wherever a Row-scoped button content parameter is expected.
 */
package com.tc.recordanything.ui.component.dataimport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.Drawables
import org.jetbrains.compose.resources.painterResource

/**
 * 渲染 BackupFileItem 的各个 Lambda 组合项
 */
object BackupFileItemComposables {

    val textButtonIconLambda: @Composable RowScope.() -> Unit = {
        textButtonIcon()
    }

    @Composable
    private fun RowScope.textButtonIcon() {
        // A null contentDescription makes this icon decorative to accessibility services, so its
        // meaning must come from the surrounding button.
        Icon(
            painter = painterResource(Drawables.deleteCommandIcon.value),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    val shareButtonLambda: @Composable RowScope.() -> Unit = {
        shareButtonIcon()
    }

    @Composable
    private fun RowScope.shareButtonIcon() {
        // Unlike the delete and import icons, this one is announced by screen readers, as 分享文件.
        Icon(
            painter = painterResource(Drawables.shareFileIcon.value),
            contentDescription = "分享文件",
            modifier = Modifier.size(18.dp)
        )
    }

    val iconButtonLambda: @Composable RowScope.() -> Unit = {
        iconButtonIcon()
    }

    @Composable
    private fun RowScope.iconButtonIcon() {
        Icon(
            painter = painterResource(Drawables.importDataIcon.value),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        outlinedButtonLabel()
    }

    @Composable
    private fun RowScope.outlinedButtonLabel() {
        // The label text is hard-coded rather than loaded from string resources, so it does not
        // change with locale.
        Text(
            text = "取消",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Medium
        )
    }

    val confirmDeleteButtonLambda: @Composable RowScope.() -> Unit = {
        confirmDeleteButtonLabel()
    }

    @Composable
    private fun RowScope.confirmDeleteButtonLabel() {
        Text(
            text = "确认删除",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Medium
        )
    }
}
