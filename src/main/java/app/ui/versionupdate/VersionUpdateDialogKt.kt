/*
 * Shows a version-update prompt built from an AppUpdateInfo: a title with the version name, a
 * scrollable description card and a set of action buttons. VersionUpdateDialog prepares the
 * description text and scroll state, then passes them and the caller's callbacks to private
 * composables, one for each slot of a Material 3 AlertDialog. The forceUpdate flag controls two
 * things. A dismiss request is ignored, and only the update button is drawn, so the dialog itself
 * offers no way to close it other than the update button.
 */
package app.ui.versionupdate

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.Res
import app.resources.version_update_btn_later
import app.resources.common_cancel
import app.resources.version_update_btn_update
import app.resources.version_update_title_fmt
import com.tc.recordanything.services.AppUpdateInfo
import org.jetbrains.compose.resources.stringResource

@Composable
fun VersionUpdateDialog(
    updateInfo: AppUpdateInfo,
    onUpdate: () -> Unit,
    onLater: () -> Unit = {},
    onIgnore: () -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on updateDescription, so the replacement runs again only when the text changes. It
    // turns each literal backslash-then-n pair in the data into a real line break. For example,
    // the seven characters A\nB plus a second line become two lines of text.
    val description = remember(updateInfo.updateDescription) {
        updateInfo.updateDescription.replace("\\n", "\n")
    }
    // Created at dialog level and handed to ScrollableUpdateInfo, so the scroll position is held
    // in this composable's remember scope.
    val scrollState = rememberScrollState()

    // Dismiss requests are routed through onConfirmClick, which drops them when forceUpdate is
    // true. ActionButtons receives a fixed ARGB colour for the update button.
    AlertDialog(
        onDismissRequest = { onConfirmClick(updateInfo, onDismiss) },
        confirmButton = { ActionButtons(Color(0xFF81D4FA), onUpdate, updateInfo, onLater, onIgnore, onDismiss) },
        icon = {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null
            )
        },
        title = { TitleText(updateInfo) },
        text = { ScrollableUpdateInfo(scrollState, description) },
        shape = RoundedCornerShape(28.dp),
        containerColor = Color.White,
        tonalElevation = 6.dp
    )
}

/**
 * 滚动更新内容区域
 */
@Composable
private fun ScrollableUpdateInfo(scrollState: ScrollState, description: String) {
    // verticalScroll lets a description taller than the space it is given scroll within the text
    // slot.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 更新内容卡片
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color(0xFFF5F5F7),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The style copies the theme's bodyMedium and overrides only colour, letter spacing
            // and line height, so the font family and size still follow the theme.
            Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color(0xFF424242),
                    letterSpacing = 0.3.sp,
                    lineHeight = 24.sp,
                )
            )
        }
    }
}

/**
 * Runs on every dismiss request. When forceUpdate is true it does nothing and the dialog stays
 * open. Otherwise it calls onDismiss, which is the same callback the cancel button uses.
 */
private fun onConfirmClick(updateInfo: AppUpdateInfo, onDismiss: () -> Unit,) {
    // 非强制更新时关闭对话框等同于暂不更新
    if (!updateInfo.forceUpdate) onDismiss()
}

/**
 * 操作按钮区域（确定和取消按钮）
 * 强制更新时仅显示确定按钮
 */
@Composable
private fun ActionButtons(buttonColor:Color, onUpdate:()->Unit,  updateInfo: AppUpdateInfo, onLater:()->Unit, onIgnore:()->Unit, onDismiss:()->Unit){

    // The update button is drawn in both modes. The Spacer after it is also unconditional, so in
    // forced mode 12dp of empty space remains below the button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 主操作按钮（更新）
        Button(
            onClick = onUpdate,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonColor,
                contentColor = Color.White,
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 2.dp
            ),
        ) {
            Text(stringResource(Res.string.version_update_btn_update))
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 非强制更新时显示稍后更新选项
        if (!updateInfo.forceUpdate) {
            // Each of the three text buttons (ignore, later, cancel) calls its own callback, and
            // SpaceBetween spreads them across the full width. onLater defaults to a no-op in
            // VersionUpdateDialog, so if a caller omits it, the later button does nothing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(
                    onClick = onIgnore,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    content = VersionUpdateDialogLambdas.firstTextButtonLambda
                )
                TextButton(
                    onClick = onLater,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    Text(stringResource(Res.string.version_update_btn_later))
                }
                TextButton(
                    onClick = onDismiss,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    Text(stringResource(Res.string.common_cancel))
                }
            }
        }
    }
}

/**
 * 标题区域
 */
@Composable
private fun TitleText(updateInfo: AppUpdateInfo){
    // version_update_title_fmt is a format resource, and versionName is passed in as its argument.
    Text(
        text = stringResource(Res.string.version_update_title_fmt, updateInfo.versionName),
        style = MaterialTheme.typography.titleLarge.copy(
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333)
        ),
        textAlign = TextAlign.Center
    )
}
