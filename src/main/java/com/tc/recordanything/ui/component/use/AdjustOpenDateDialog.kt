/*
 * Shows a modal dialog where the user picks a new open date for an item or clears it, and saves
 * either change through the item detail view model. The picked date is kept in local remembered
 * state, seeded from the item's open date or else the current time in seconds, and is passed to
 * the view model only when a button is pressed. Confirming and clearing follow the same order:
 * replace the view model's item with a copy, ask the view model to save, then on success report
 * the view model's item and close. Clearing first asks for confirmation in a second alert, which
 * is driven by a local boolean flag and composed beside the main dialog.
 */
package com.tc.recordanything.ui.component.use

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.time.DatePickerField
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil

import kotlinx.coroutines.launch

import product.Item

// 调整开封日期对话框
@Composable
fun AdjustOpenDateDialog(
    item: Item,
    viewModel: ItemDetailViewModel,
    onDismiss: () -> Unit,
    onSuccess: (Item) -> Unit
) {
    // 使用remember来确保选择的日期状态在对话框显示期间保持稳定
    var selectedOpenDate by remember { mutableStateOf(item.open_date ?: DateTimeUtils.currentTimeSeconds()) }
    
    // 控制是否显示取消开封确认弹窗
    var showCancelConfirmDialog by remember { mutableStateOf(false) }
    
    // The scope belongs to this composable's place in the composition, so coroutines launched from
    // the buttons are cancelled if the dialog leaves composition before they finish.
    val scope = rememberCoroutineScope()
    
    // Tapping outside or pressing back calls onDismiss directly, so nothing is written to the view
    // model on that path.
    Dialog(onDismissRequest = onDismiss) {
        // 使用Box包裹Card，实现关闭按钮和卡片的组合
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart // 设置Box的内部元素对齐方式
        ) {
            // 关闭按钮
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .size(50.dp) // 调整按钮尺寸
                    .align(Alignment.TopEnd) // 放置在Box的右上角
                    .offset(x = (-8).dp,y = (-36).dp,) // 轻微偏移
                    .padding(8.dp), // 按钮的内边距
            ) {
                // The icon asks for a larger size than its 50 dp button. The button's negative
                // offset lifts it above the box's top edge, so it sits over the card's 16 dp outer
                // padding rather than inside the card.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "关闭",
                    tint = AppColors.swatch19,
                    modifier = Modifier.size(50.dp + 24.dp) // 调整图标尺寸
                )
            }
            
            // 内容卡片
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(
                    containerColor = AppColors.swatch16
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // The background is applied before the padding, so the gradient fills the whole
                // card interior, including the 24 dp inset around the content.
                Column(
                    modifier = Modifier
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    AppColors.swatch5,
                                    AppColors.swatch6
                                )
                            )
                        )
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 对话框标题
                    Text(
                        text = "调整开封日期",
                        style = MaterialTheme.typography.headlineSmall,
                        color = AppColors.swatch19
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // 说明文本
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = AppColors.swatch43.copy(alpha = 0.1f)
                        )
                    ) {
                        // Justify stretches each full line to the card's width, while the last
                        // line stays start-aligned.
                        Text(
                            text = "记录开封日期有助于追踪物品的使用周期，更好地管理保质期和维护。",
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppColors.swatch18,
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Justify
                        )
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // 开封日期选择器字段
                    Text(
                        text = "开封日期",
                        style = MaterialTheme.typography.labelMedium,
                        color = AppColors.swatch19
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // The field shows and edits epoch seconds. A null date from the picker is
                    // ignored, so selectedOpenDate always keeps a non-null value and the confirm
                    // button never writes null; clearing is possible only through the alert below.
                    DatePickerField(
                        label = "选择开封日期",
                        selectedSeconds = selectedOpenDate,
                        onDateChange = { date -> if (date != null) { selectedOpenDate = date } },
                        modifier = Modifier.fillMaxWidth()
                    )
                    
                    Spacer(modifier = Modifier.height(32.dp))
                    
                    // 按钮区域
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 取消按钮
                        OutlinedButton(
                            onClick = { showCancelConfirmDialog = true }, // 显示确认弹窗
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = AppColors.swatch42
                            ),
                            border = BorderStroke(1.dp, AppColors.swatch42.copy(alpha = 0.5f))
                        ) {
                            // This button only raises the confirmation flag. The open date is
                            // cleared only if the user confirms in the alert.
                            Text(
                                text = "取消开封",
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                        }
                        
                        // 确认按钮
                        Button(
                            onClick = {
                                scope.launch {
                                    // The item is changed in the view model first and the save is
                                    // requested afterwards. The save call takes no item, so this
                                    // earlier update is the only way the new date reaches it.
                                    try {
                                        // 更新物品开封日期
                                        viewModel.updateItem { oldItem ->
                                            oldItem.copy(open_date = selectedOpenDate)
                                        }
                                        
                                        // 保存更新
                                        val success = viewModel.updateItemInRepository()
                                        
                                        // success is the boolean returned by the view model's
                                        // save. When it is false, the dialog stays open and the
                                        // picked date stays in local state, so pressing confirm
                                        // again repeats both steps with the same date.
                                        if (success) {
                                            // The reported item is read from the view model's
                                            // state, not from the item parameter, so the caller
                                            // receives whatever the view model holds after the
                                            // save.
                                            onSuccess(viewModel.state.value.item)
                                            // onSuccess runs before onDismiss, so the caller gets
                                            // the saved item while this dialog is still in
                                            // composition.
                                            onDismiss()
                                        } else {
                                            // A false result is only logged, and the user sees no
                                            // message in this dialog.
                                            LogUtil.logger.log("AdjustOpenDateDialog", "更新开封日期失败")
                                        }
                                    } catch (e: Exception) {
                                        // Any exception thrown by the update or the save is caught
                                        // here and logged with its message. The dialog then stays
                                        // open, just as it does on a false result.
                                        LogUtil.logger.log("AdjustOpenDateDialog", "更新开封日期异常: ${e.message}")
                                    }
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = AppColors.swatch1,
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                text = "确认调整",
                                modifier = Modifier.padding(horizontal = 8.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // 取消开封确认弹窗
    if (showCancelConfirmDialog) {
        // This alert is composed outside the Dialog block, so it opens as its own window over the
        // main dialog. The main dialog stays composed underneath while the flag is true.
        AlertDialog(
            onDismissRequest = { showCancelConfirmDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showCancelConfirmDialog = false
                        scope.launch {
                            // The open date is cleared. The confirm dialog is already hidden at
                            // this point. If the save fails, the main dialog stays open.
                            try {
                                // 清空物品开封日期
                                viewModel.updateItem { oldItem ->
                                    oldItem.copy(open_date = null)
                                }

                                // 保存更新
                                val success = viewModel.updateItemInRepository()

                                // The outcome is handled the same way as for the confirm button:
                                // on success the caller gets the view model's item after the
                                // clear, and then the dialog closes.
                                if (success) {
                                    onSuccess(viewModel.state.value.item)
                                    onDismiss()
                                } else {
                                    // A failed clear never touches selectedOpenDate, so the main
                                    // dialog still shows the previously picked date.
                                    LogUtil.logger.log("AdjustOpenDateDialog", "取消开封失败")
                                }
                            } catch (e: Exception) {
                                // The confirmation flag was lowered before launch, so after an
                                // exception the user is back at the main dialog with no message
                                // shown.
                                LogUtil.logger.log("AdjustOpenDateDialog", "取消开封异常: ${e.message}")
                            }
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = AppColors.swatch42
                    )
                ) {
                    Text("取消开封")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showCancelConfirmDialog = false }
                ) {
                    // Pressing this button or tapping outside only lowers the flag, so the open
                    // date is neither cleared nor saved.
                    Text("考虑一下")
                }
            },
            title = {Text("确定要取消开封吗？")},
            text = {Text("取消开封将清除当前记录的开封日期，后续系统将无法追踪使用周期。")},
            shape = RoundedCornerShape(16.dp),
            containerColor = AppColors.swatch16
        )
    }
}
