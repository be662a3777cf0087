/*
 * Supplies the fixed labels, dialog titles and bodies, and toolbar icons for the item detail
 * screen as ready-made composable function values. Each public lambda property wraps one internal
 * composable below, so callers can pass it straight into a slot parameter. The RowScope-receiver
 * lambdas fit slots whose content runs inside a RowScope, such as button content, and the plain
 * ones fit title, text or icon slots. No state is kept: each composable emits one Text or Icon
 * with fixed strings and with colours from literals, the AppColors palette or the current
 * MaterialTheme.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import app.resources.Drawables
import com.tc.recordanything.ui.component.common.AppColors

/**
 * ItemDetailScreen 可复用Composable组件
 * 包含对话框按钮和操作按钮的Composable内容
 */
object ItemDetailComposables {

    /**
     * 查看已有物品按钮内容（白色粗体文字）
     */
    val viewExistingLambda: @Composable RowScope.() -> Unit = {
        ExistingItemButtonContent()
    }

    /**
     * 继续录入按钮内容（边框按钮，粗体文字）
     */
    val continueEntryLambda: @Composable RowScope.() -> Unit = {
        ContinueEntryOutlinedContent()
    }

    /**
     * 取消按钮内容（中等字重文字）
     */
    val cancelPrimaryLambda: @Composable RowScope.() -> Unit = {
        CancelPrimaryContent()
    }

    /**
     * 确定按钮内容（简单文字）
     */
    val confirmLambda: @Composable RowScope.() -> Unit = {
        ConfirmTextContent()
    }

    /**
     * “错误”文字内容
     */
    val errorLambda: @Composable () -> Unit = {
        ErrorContent()
    }

    /**
     * 保存按钮内容（中等字重，labelLarge 样式）
     */
    val saveTextLambda: @Composable RowScope.() -> Unit = {
        SaveTextContent()
    }

    /**
     * 不保存按钮内容（labelLarge 样式）
     */
    val DontSaveLambda: @Composable RowScope.() -> Unit = {
        DontSaveContent()
    }

    /**
     * 未保存更改对话框标题内容
     */
    val unsavedChangesTitleLambda: @Composable () -> Unit = {
        UnsavedChangesTitleContent()
    }

    /**
     * 未保存更改对话框内容
     */
    val unsavedChangesBodyLambda: @Composable () -> Unit = {
        UnsavedChangesBodyContent()
    }

    /**
     * 删除按钮内容（简单文字）
     */
    val deleteLambda: @Composable RowScope.() -> Unit = {
        DeleteContent()
    }

    /**
     * 取消按钮内容（简单文字）
     */
    val cancelArchiveLambda: @Composable RowScope.() -> Unit = {
        CancelArchiveContent()
    }

    /**
     * 确认删除标题内容（错误颜色文字）
     */
    val confirmDeleteLambda: @Composable () -> Unit = {
        ConfirmDeleteContent()
    }

    /**
     * 删除警告文本内容
     */
    val deleteWarningLambda: @Composable () -> Unit = {
        DeleteWarningContent()
    }

    /**
     * 确认归档按钮内容（简单文字）
     */
    val archiveConfirmLambda: @Composable RowScope.() -> Unit = {
        ArchiveConfirmContent()
    }

    /**
     * 取消按钮内容（简单文字）
     */
    val cancelDeleteLambda: @Composable RowScope.() -> Unit = {
        CancelDeleteContent()
    }

    /**
     * 确认归档标题内容（蓝色文字）
     */
    val archiveConfirmFilledLambda: @Composable () -> Unit = {
        ArchiveConfirmFilledContent()
    }

    /**
     * 归档警告文本内容
     */
    val archiveWarningLambda: @Composable () -> Unit = {
        ArchiveWarningContent()
    }

    /**
     * 丢弃按钮内容（简单文字）
     */
    val discardLambda: @Composable RowScope.() -> Unit = {
        DiscardContent()
    }

    /**
     * 取消按钮内容（简单文字）
     */
    val cancelDiscardLambda: @Composable RowScope.() -> Unit = {
        CancelDiscardContent()
    }

    /**
     * 确认丢弃标题内容（警告色文字）
     */
    val confirmDiscardLambda: @Composable () -> Unit = {
        ConfirmDiscardContent()
    }

    /**
     * 丢弃警告文本内容
     */
    val discardWarningLambda: @Composable () -> Unit = {
        DiscardWarningContent()
    }

    /**
     * 确认恢复按钮内容（简单文字）
     */
    val confirmRestoreLambda: @Composable RowScope.() -> Unit = {
        ConfirmRestoreContent()
    }

    /**
     * 取消按钮内容（简单文字）
     */
    val cancelRestoreLambda: @Composable RowScope.() -> Unit = {
        CancelRestoreContent()
    }

    /**
     * 恢复使用标题内容（蓝色文字）
     */
    val restoreUsageLambda: @Composable () -> Unit = {
        RestoreUsageContent()
    }

    /**
     * 操作菜单图标Composable组件
     */
    val operationMenuIconLambda: @Composable () -> Unit = {
        OperationMenuIconContent()
    }

    /**
     * AI录入图标Composable组件（24dp）
     */
    val aiEntryIconLambda: @Composable () -> Unit = {
        AiEntryIconContent()
    }

    /**
     * 保存图标Composable组件
     */
    val saveIconLambda: @Composable () -> Unit = {
        SaveIconContent()
    }

    /**
     * 空占位Composable组件
     */
    val emptyPlaceholderLambda: @Composable () -> Unit = {
        EmptyPlaceholderContent()
    }

    /**
     * Being a RowScope extension, this can only be called where a RowScope receiver exists, which
     * the matching lambda property provides; the receiver itself is not used inside.
     */
    @Composable
    internal fun RowScope.ExistingItemButtonContent() {
        // White is hard-coded rather than read from the theme, so the label stays white in light
        // and dark themes alike and needs a dark container behind it to stay readable.
        Text(
            text = "查看已有物品",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    @Composable
    internal fun RowScope.ContinueEntryOutlinedContent() {
        // The colour is left unset, so Text falls back to the local content colour supplied by the
        // enclosing button or surface.
        Text(
            text = "继续录入新物品",
            fontWeight = FontWeight.Bold
        )
    }

    @Composable
    internal fun RowScope.CancelPrimaryContent() {
        // Colour comes from the shared AppColors palette, so changing cancelTextColor there
        // restyles this label wherever the palette value is used.
        Text(
            text = "取消",
            color = AppColors.cancelTextColor,
            fontWeight = FontWeight.Medium
        )
    }

    @Composable
    internal fun RowScope.ConfirmTextContent() {
        // The plain Text overload takes the style and colour from its surroundings; no weight or
        // typography is forced.
        Text("确定")
    }

    @Composable
    internal fun ErrorContent() {
        // Declared without a RowScope receiver, so it can be placed in non-row slots such as a
        // dialog title.
        Text("错误")
    }

    @Composable
    internal fun RowScope.SaveTextContent() {
        // The explicit fontWeight is applied on top of labelLarge, so it overrides whatever weight
        // that typography style defines.
        Text(
            text = "保存",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }

    @Composable
    internal fun RowScope.DontSaveContent() {
        // Uses labelLarge like the save label but keeps that style's own weight, so the two
        // buttons differ only in weight.
        Text(
            text = "不保存",
            style = MaterialTheme.typography.labelLarge
        )
    }

    @Composable
    internal fun UnsavedChangesTitleContent() {
        // headlineSmall is read from MaterialTheme at composition, so a theme change alters this
        // title's size without touching this code.
        Text(
            text = "未保存的更改",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    @Composable
    internal fun UnsavedChangesBodyContent() {
        // The question text pairs with the save and don't-save labels above; changing the wording
        // here should stay consistent with those two actions.
        Text(
            text = "离开此页面会丢失未保存的更改。是否保存当前更改？",
            style = MaterialTheme.typography.bodyMedium
        )
    }

    @Composable
    internal fun RowScope.DeleteContent() {
        // The unused RowScope receiver only limits this to row content such as a button body.
        Text("删除")
    }

    @Composable
    internal fun RowScope.CancelArchiveContent() {
        // The same cancel text appears in four separate functions, so a wording change has to be
        // repeated in each.
        Text("取消")
    }

    @Composable
    internal fun ConfirmDeleteContent() {
        // colorScheme.error follows the active theme, unlike the fixed literal colours used by the
        // archive, discard and restore titles.
        Text(
            text = "确认删除",
            color = MaterialTheme.colorScheme.error
        )
    }

    @Composable
    internal fun DeleteWarningContent() {
        // The warning lists the data said to be removed along with the item; it is only displayed
        // here and does nothing itself.
        Text("确定要永久删除这个物品吗？此操作不可撤销，所有相关数据（使用记录、属性等）都将被删除。")
    }

    @Composable
    internal fun RowScope.ArchiveConfirmContent() {
        Text("确认归档")
    }

    @Composable
    internal fun RowScope.CancelDeleteContent() {
        Text("取消")
    }

    @Composable
    internal fun ArchiveConfirmFilledContent() {
        // This is a fixed ARGB literal, not a theme colour, so it does not adapt to dark mode.
        Text(
            text = "确认归档",
            color = Color(0xFF1565C0)
        )
    }

    @Composable
    internal fun ArchiveWarningContent() {
        // Body text for the archive dialog; it inherits style and colour from the dialog's text
        // slot.
        Text("归档后物品将不再出现在日常列表中，但数据仍会保留，可通过筛选查看。确定要归档该物品吗？")
    }

    @Composable
    internal fun RowScope.DiscardContent() {
        Text("丢弃")
    }

    @Composable
    internal fun RowScope.CancelDiscardContent() {
        Text("取消")
    }

    @Composable
    internal fun ConfirmDiscardContent() {
        // A literal ARGB colour, independent of MaterialTheme, sets the discard title apart from
        // the error-coloured delete title.
        Text(
            text = "确认丢弃",
            color = Color(0xFFFFA000)
        )
    }

    @Composable
    internal fun DiscardWarningContent() {
        // The bracketed status name inside the sentence is plain text, not markup.
        Text("当物品未用完扔掉时可以标记【已丢弃】，确定要丢弃物品吗？物品将被标记为已丢弃状态，但数据仍会保留。")
    }

    @Composable
    internal fun RowScope.ConfirmRestoreContent() {
        Text("确认恢复")
    }

    @Composable
    internal fun RowScope.CancelRestoreContent() {
        // Another copy of the shared cancel label, this one tied to the restore dialog.
        Text("取消")
    }

    @Composable
    internal fun RestoreUsageContent() {
        // Also a fixed literal colour, close to but distinct from the archive title's value.
        Text(
            text = "恢复使用",
            color = Color(0xFF1976D2)
        )
    }

    @Composable
    internal fun OperationMenuIconContent() {
        // contentDescription is announced by accessibility services; the tint from AppColors is
        // drawn over the painter's own colours.
        Icon(
            painter = painterResource(Drawables.menuMoreIcon.value),
            contentDescription = "操作菜单",
            tint = AppColors.swatch14
        )
    }

    @Composable
    internal fun AiEntryIconContent() {
        // Modifier.size(24.dp) fixes the icon at 24dp whatever the drawable's intrinsic size is;
        // the other two icons set no size.
        Icon(
            painter = painterResource(Drawables.aiCommandIcon.value),
            contentDescription = "AI录入",
            modifier = Modifier.size(24.dp),
            tint = AppColors.swatch14
        )
    }

    @Composable
    internal fun SaveIconContent() {
        // Uses swatch15 while the menu and AI icons share swatch14, so this icon can be styled
        // apart from them.
        Icon(
            painter = painterResource(Drawables.saveCommandIcon.value),
            contentDescription = "保存",
            tint = AppColors.swatch15
        )
    }

    /**
     * Emits no UI nodes; useful where a slot requires a composable but nothing should be drawn.
     */
    @Composable
    internal fun EmptyPlaceholderContent() {
        // 空占位，不显示任何内容
    }
}
