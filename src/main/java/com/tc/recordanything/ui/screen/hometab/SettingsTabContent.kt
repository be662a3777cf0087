/*
 * Builds the settings tab: a scrolling list of two card groups of tappable rows, plus the dialogs
 * those rows open. SettingsTabContent hands the current navigator to SettingsListComposable, which
 * builds lists of SettingItemData, and SettingsCategory draws each list as one card of SettingItem
 * rows with dividers between them. Update results reach the screen in two places: the view model's
 * uiState, watched by a LaunchedEffect that raises a dialog or a toast, and pendingUpdateState,
 * which startIosUpdateCheck receives and which shows a second update dialog whenever it holds a
 * value. Each dialog's visibility is Compose state local to SettingsListComposable, so rows only
 * flip flags and the dialogs react on the next recomposition.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.platform.Platform
import com.tc.recordanything.presenter.viewmodel.AppUpdateViewModel
import com.tc.recordanything.presenter.viewmodel.UpdateStatus
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.presenter.viewmodel.UserPreferenceKeys
import com.tc.recordanything.services.AppUpdateInfo
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.screen.AboutScreen
import com.tc.recordanything.ui.screen.BackupRestoreScreen
import com.tc.recordanything.ui.screen.CategoryManagementScreen
import com.tc.recordanything.ui.screen.ReminderManagementScreen
import com.tc.recordanything.util.AppInfo
import app.category.CategoryManagementEntryDialog
import app.ui.versionupdate.VersionUpdateDialog
import catalog.CatalogKeys
import app.resources.Drawables
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import kotlinx.coroutines.launch

// 设置项图标背景色
val iconColors = listOf(
    Color(0xFFFF6B6B),
    Color(0xFF4ECDC4),
    Color(0xFF45B7D1),
    Color(0xFF96CEB4),
    Color(0xFFFECA57),
    Color(0xFFBFA9F0),
    Color(0xFF54A0FF),
    Color(0xFF5F27CD),
    Color(0xFF6C5CE7),
    Color(0xFFFF9F43)
)


/**
 * 设置页内容入口
 */
@Composable
fun SettingsTabContent(
    updateViewModel: AppUpdateViewModel,
    toastState: ToastState
) {
    // currentOrThrow throws when no Voyager Navigator is provided above this composable, so the
    // tab must be hosted inside a Navigator; the navigator is read once here and passed down so
    // the row click lambdas can push screens.
    SettingsListComposable(LocalNavigator.currentOrThrow, toastState, updateViewModel)
}


/**
 * 设置项组件
 */
@Composable
fun SettingItem(
    iconRes: DrawableResource,
    title: String,
    description: String,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the whole row, including its 16dp inner margin,
    // responds to taps rather than only the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {
        // --- 左侧：图标 Box ---
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // The drawable is tinted white so any icon resource reads against the coloured 40dp
            // tile behind it; 24dp inside 40dp leaves an 8dp ring of colour on each side.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = title,
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }

        // Row padding 16dp plus the 40dp icon tile plus this 16dp gap puts the title text at 72dp
        // from the card edge, which is the same inset the divider in SettingsCategory uses.
        Spacer(modifier = Modifier.width(16.dp))

        // --- 中间：标题 + 说明 (Column) ---
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title sits in a column weighted 1f, so it takes all width left after the icon
            // and arrow and long text wraps instead of pushing the arrow out.
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF333333)
            )

            Spacer(modifier = Modifier.height(2.dp))

            // The description is always drawn, even when empty, so every row keeps the same
            // two-line structure.
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall, // 小字
                color = Color(0xFF999999)                   // 浅灰说明文字
            )
        }

        // --- 右侧：箭头 ---
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Gray.copy(alpha = 0.4f) // 箭头颜色淡一点
        )
    }
}

/**
 * 设置分类卡片组
 */
@Composable
fun SettingsCategory(
    title: String,
    items: List<SettingItemData>
) {
    // The horizontal 16dp padding here is what separates every card from the screen edges;
    // SettingItem itself adds only inner padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The group title is drawn outside the Card, so it sits on the page background above the
        // white card.
        Text(
            text = title,
            modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF5CA4A9)
        )

        // All rows of one group share this single Card, giving one rounded, raised block per group
        // instead of one per row.
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A divider is drawn only before items with index > 0, so n items get n - 1
                // dividers; a list of 3 rows yields 2 lines, and an empty list yields an empty
                // card.
                items.forEachIndexed { index, item ->
                    if (index > 0) {
                        // 分割线
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(Color(0xFFF0F0F0))
                                .padding(start = 72.dp)
                        )
                    }

                    // item.onClick is passed straight through, so a row's behaviour is fixed
                    // entirely by the SettingItemData built in SettingsListComposable.
                    SettingItem(
                        iconRes = item.iconRes,
                        title = item.title,
                        description = item.description,
                        backgroundColor = item.backgroundColor,
                        onClick = item.onClick
                    )
                }
            }
        }
    }
}



/**
 * 设置列表展示页面
 */
@Composable
fun SettingsListComposable(navigator: Navigator,
                           toastState: ToastState,
                           updateViewModel: AppUpdateViewModel){
    // AppInfo is resolved from the Koin container, so a binding for it must be registered before
    // this screen composes; it is only used for the version text in the About row.
    val appInfo : AppInfo = koinInject()
    // The URI handler opens external links for the update download, the review page and the
    // feedback page.
    val uriHandler = LocalUriHandler.current
    // This scope is tied to SettingsListComposable's place in composition, so coroutines launched
    // from row clicks and dialogs are cancelled when the tab leaves composition.
    val scope = rememberCoroutineScope()
    // remember keeps one DAO instance across recompositions for the pending update dialog's
    // callbacks.
    val userPreferenceDao = remember { UserPreferenceDao() }

    // 获取更新状态，用于显示对话框
    val updateState by updateViewModel.uiState.collectAsState()
    // --- 下载更新弹窗 ---
    var showAndroidUpdateDialog by remember { mutableStateOf(false) }

    // 监听更新状态，发现有新版本自动弹窗
    LaunchedEffect(updateState) {
        // The effect is keyed on updateState, so it reruns only when the state value changes; an
        // UpdateAvailable value sets the flag that, together with the check below, shows the
        // dialog.
        if (updateState is UpdateStatus.UpdateAvailable) {
            showAndroidUpdateDialog = true
        } else if (updateState is UpdateStatus.Skipped) {
            // A Skipped result surfaces as a 2000ms toast saying the app is already current; no
            // dialog is shown.
            toastState.show("当前已是最新版本", duration = 2000)
        } else if (updateState is UpdateStatus.Error) {
            // The explicit cast is needed because updateState is a delegated property, so Kotlin
            // cannot smart-cast it after the is check.
            toastState.show("检查失败: ${(updateState as UpdateStatus.Error).message}", duration = 2000)
        }
    }

    // Both conditions must hold: if resetState moves uiState away from UpdateAvailable, the dialog
    // disappears even if the flag were still true.
    if (showAndroidUpdateDialog && updateState is UpdateStatus.UpdateAvailable) {
        // Again cast explicitly because the delegated updateState cannot be smart-cast.
        val updateInfo = (updateState as UpdateStatus.UpdateAvailable).updateInfo
        // Update, later and dismiss all hide the dialog and call resetState so the view model
        // leaves UpdateAvailable; ignore hides it and hands versionName to ignoreVersion in a
        // coroutine, because that call runs on the screen's scope.
        VersionUpdateDialog(
            updateInfo = updateInfo,
            onUpdate = {
                // 打开下载链接，并关闭弹窗
                uriHandler.openUri(updateInfo.downloadUrl)
                showAndroidUpdateDialog = false
                updateViewModel.resetState()
            },
            onLater = {
                showAndroidUpdateDialog = false
                updateViewModel.resetState()
            },
            onIgnore = {
                showAndroidUpdateDialog = false
                scope.launch { updateViewModel.ignoreVersion(updateInfo.versionName) }
            },
            onDismiss = {
                showAndroidUpdateDialog = false
                updateViewModel.resetState()
            },
        )
    }

    // --- 待处理的更新弹窗 ---
    val pendingUpdateState = remember { mutableStateOf<AppUpdateInfo?>(null) }
    // The delegate reads and writes the same MutableState object that is passed to
    // ignoreSelectedVersion and startIosUpdateCheck, so a write from either helper shows or hides
    // this dialog.
    var pendingUpdate by pendingUpdateState
    // The dialog exists only while pendingUpdate is non-null; every callback path ends by setting
    // it back to null, either here or inside ignoreSelectedVersion through pendingUpdateState.
    pendingUpdate?.let { appUpdateInfo ->
        VersionUpdateDialog(
            updateInfo = appUpdateInfo,
            onUpdate = {
                uriHandler.openUri(pendingUpdate!!.downloadUrl)
                pendingUpdate = null
            },
            onLater = {
                scope.launch {
                    // The preference is deleted first and pendingUpdate is cleared in the same
                    // coroutine afterwards, so the dialog stays up until the delete returns.
                    userPreferenceDao.deletePreference(UserPreferenceKeys.DisableHomeUpdateDialog)
                    pendingUpdate = null
                }
            },
            onIgnore = {
                scope.launch { ignoreSelectedVersion(userPreferenceDao, pendingUpdateState) }
            },
            onDismiss = {
                pendingUpdate = null
            },
        )
    }

    // 用户引导重置弹窗状态
    var showResetGuideDialog by remember { mutableStateOf(false) }

    // 分类管理入口选择弹窗
    var showDeleteDialog by rememberSaveable {mutableStateOf(false)}


    // 主容器
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFFF7F3F0)),
      contentAlignment = Alignment.TopStart
    ) {
      // 列表内容
      LazyColumn(
          modifier = Modifier.fillMaxSize(),
          contentPadding = PaddingValues(bottom = 24.dp),
          verticalArrangement = Arrangement.spacedBy(16.dp)
      ) {
          // This 8dp spacer plus the 16dp spacedBy gap gives 24dp above the first group, matching
          // the 24dp bottom content padding.
          item { Spacer(modifier = Modifier.height(8.dp)) }
          // --- 分组 1：基础功能 ---
          item {
              // The list is rebuilt every time this item composes; each row's colour is picked by
              // index from iconColors, e.g. iconColors[8] is the 0xFF6C5CE7 tile for category
              // management.
              val basicSettingsItems = buildList<SettingItemData> {
                  // 设置项 1：分类管理
                  val itemClassManager = SettingItemData(
                      iconRes = Drawables.categoryDefaultIcon.value,
                      title = "分类管理",
                      description = "管理物品种类、存放位置和存储方式",
                      backgroundColor = iconColors[8],
                      onClick = {
                          UsageStatsManager.record("settings_reminder_click")
                          showDeleteDialog = true
                      }
                  )
                  // Category management does not navigate directly; it sets showDeleteDialog, and
                  // CategoryManagementEntryDialog chooses a category id before
                  // CategoryManagementScreen is pushed.
                  add(itemClassManager)
                  // 设置项 2：物品提醒
                  val itemReminder = SettingItemData(
                      iconRes = Drawables.notifyButtonIcon.value,
                      title = "物品提醒",
                      description = "管理过期、补货等提醒",
                      backgroundColor = iconColors[0],
                      onClick = {
                          UsageStatsManager.record("settings_reminder_click")
                          navigator.push(ReminderManagementScreen())
                      }
                  )
                  // Rows are added in display order, so the order of add calls is the order on
                  // screen.
                  add(itemReminder)
                  // 设置项 3：数据备份
                  val itemBackup = SettingItemData(
                      iconRes = Drawables.backupTipIcon.value,
                      title = "数据备份",
                      description = "备份和导入您的物品数据",
                      backgroundColor = iconColors[1],
                      onClick = {
                          UsageStatsManager.record("settings_backup_click")
                          navigator.push(BackupRestoreScreen())
                      })
                  // The basic group always has exactly these three rows.
                  add(itemBackup)
              }
              SettingsCategory(
                  title = "基础功能",
                  items = basicSettingsItems
              )
          }

          // --- 分组 2：支持与关于 ---
          item {
              // This group has between three and five rows: reset guide, feedback and about are
              // always added, the review row and the update row only under the Platform checks
              // below.
              val aboutSettingsItems = buildList<SettingItemData> {
                  // Resetting the guide only raises a confirmation dialog; the preference keys are
                  // cleared later in ResetGuideDialog's onConfirm.
                  val itemUserGuide = SettingItemData(
                      iconRes = Drawables.guideTipIcon.value,
                      title = "重置用户引导",
                      description = "重新显示应用教程",
                      backgroundColor = iconColors[2],
                      onClick = {
                          UsageStatsManager.record("settings_reset_guide_click")
                          showResetGuideDialog = true
                      })
                  add(itemUserGuide)
                  // The review row is added only when Platform.isSupported() returns true, opening
                  // an external review page through the URI handler.
                  if (Platform.isSupported()) {
                      val itemWishAppStore = SettingItemData(
                          iconRes = Drawables.communityTipIcon.value,
                          title = "功能许愿",
                          description = "去 App Store 评分或提出建议",
                          backgroundColor = iconColors[5],
                          onClick = {
                              UsageStatsManager.record("settings_wish_click")
                              uriHandler.openUri(
                                  "https://apps.apple.com/app/idYOUR_APP_ID?action=write-review"
                              )
                          })
                      add(itemWishAppStore)
                  }

                  // 检查更新入口
                  if (Platform.isDebugBuild() && Platform.isProduction()) {
                      // This branch is taken only when isDebugBuild and isProduction both return
                      // true; the check runs through the view model, and any result reaches the
                      // user through updateState and the LaunchedEffect above.
                      val itemCheckUpdate = SettingItemData(
                          iconRes = Drawables.shoppingCartIcon.value,
                          title = "检查更新",
                          description = "获取最新版本体验",
                          backgroundColor = iconColors[6],
                          onClick = {
                              UsageStatsManager.record("settings_update_click")
                              scope.launch {
                                  checkForUpdatesFromMenu(updateViewModel)
                              }
                          }
                      )
                      add(itemCheckUpdate)
                  } else if (Platform.isSupported()) {
                      // Reached when the first condition fails but isSupported is true, e.g.
                      // isDebugBuild false and isSupported true; here the result goes to
                      // toastState and pendingUpdateState, so it appears as the pending update
                      // dialog.
                      val itemCheckUpdateTostState = SettingItemData(
                          iconRes = Drawables.shoppingCartIcon.value,
                          title = "检查更新",
                          description = "获取最新版本体验",
                          backgroundColor = iconColors[6],
                          onClick = {
                              UsageStatsManager.record("settings_update_click")
                              scope.startIosUpdateCheck(toastState, pendingUpdateState)
                          }
                      )
                      add(itemCheckUpdateTostState)
                  }
                  // The feedback row is always present and opens an external community page via
                  // the URI handler.
                  val itemFeedback = SettingItemData(
                      iconRes = Drawables.communityTipIcon.value,
                      title = "问题反馈",
                      description = "加入社区获取帮助",
                      backgroundColor = iconColors[4],
                      onClick = {
                          UsageStatsManager.record("settings_feedback_click")
                          uriHandler.openUri("https://www.xiaohongshu.com/discovery/item/YOUR_POST_ID")
                      })
                  add(itemFeedback)
                  // The version text is read from AppInfo at composition time, so it is
                  // concatenated into the description string, e.g. "当前版本 " followed by whatever
                  // getVersionName returns.
                  val itemAbout = SettingItemData(
                      iconRes = Drawables.aboutIcon.value,
                      title = "关于应用",
                      description = "当前版本 "+appInfo.getVersionName(),
                      backgroundColor = iconColors[3],
                      onClick = {
                          UsageStatsManager.record("settings_about_click")
                          navigator.push(AboutScreen()) })
                  // About is added last, so it is always the bottom row of the group.
                  add(itemAbout)
              }

              // The second group reuses SettingsCategory, so its rows get the same card, dividers
              // and 72dp divider inset as the first.
              SettingsCategory(
                  title = "支持与关于",
                  items = aboutSettingsItems
              )
          }
      }

      // 重置用户引导弹窗
      if (showResetGuideDialog) {
        // Confirm hides the dialog, then launches one coroutine per CatalogKeys key to delete that
        // preference; the toast is shown immediately, before those deletions finish, and an empty
        // key list still shows it.
        ResetGuideDialog(
          onDismiss = { showResetGuideDialog = false },
          onConfirm = {
            showResetGuideDialog = false
            // 清除所有引导记录
            val catalogKeys = CatalogKeys.keys()
            catalogKeys.forEach { catalogKey ->
                scope.launch {
                    // Each key is deleted independently, so a failure on one key does not stop the
                    // coroutines for the others.
                    UserPreferenceDao().deletePreference(catalogKey)
                }
            }
            toastState.show("用户引导已重置，再次进入页面将重新触发", duration = 2000)
          }
        )
      }

      //分类管理选择弹窗
      if (showDeleteDialog){
          // Choosing a type pushes CategoryManagementScreen with the chosen id; the flag is
          // saveable, so this dialog reappears after configuration changes until onDismiss clears
          // it.
          CategoryManagementEntryDialog(
              onTypeSelected = { categoryId ->
                  navigator.push(CategoryManagementScreen(categoryId))
              },
              onDismiss = {showDeleteDialog = false}
          )

      }
    }
}

/**
 * 重置用户引导确认弹窗组件
 */
@Composable
fun ResetGuideDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // onDismissRequest is wired to onDismiss, so tapping outside or pressing back behaves exactly
    // like the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        // The card fills the dialog's width minus 16dp on each side, and its content is laid out
        // by the column below.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(24.dp), // 稍微大一点的圆角
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            // Children are centred horizontally, so the icon, title, body text and button row
            // share one centre line.
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
              verticalArrangement = Arrangement.Top
            ) {
                // A 72dp light circle holds a 36dp icon, leaving an 18dp margin of background
                // around it on every side.
                Box(
                  modifier = Modifier
                    .size(72.dp)
                    .background(Color(0xFFE1F5FE), CircleShape),
                  contentAlignment = Alignment.Center
                ) {
                  Icon(
                      painter = painterResource(Drawables.guideTipIcon.value),
                      contentDescription = null,
                      modifier = Modifier.size(36.dp),
                      tint = Color(0xFF29B6F6)
                  )
                }
                // Spacers here set the vertical rhythm: 20dp under the icon, 12dp under the title
                // and 28dp before the buttons.
                Spacer(modifier = Modifier.height(20.dp))
                // 标题
                Text(
                    text = "重新体验引导？",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF333333),
                    fontSize = 20.sp
                )
                // The body text is centred and uses 22sp line height, so its two lines split by \n
                // stay evenly spaced.
                Spacer(modifier = Modifier.height(12.dp))
                // 描述文本
                Text(
                    text = "这将清除您所有的引导记录。\n下次进入相关页面时，新手教学将会再次出现，带您重温功能亮点。",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color(0xFF757575),
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
                // Both buttons get weight 1f in a row with a 12dp gap, so each takes half of the
                // remaining width at a fixed 44dp height.
                Spacer(modifier = Modifier.height(28.dp))
                // 按钮组
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 取消按钮 - 浅色样式
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFF757575)
                        )
                    ) {
                        // Cancel calls the same onDismiss as the dialog's dismiss request, so it
                        // only hides the dialog and clears nothing.
                        Text("取消", fontSize = 14.sp)
                    }
                  // 重置按钮 - 主色调
                  Button(
                      onClick = onConfirm,
                      modifier = Modifier
                          .weight(1f)
                          .height(44.dp),
                      shape = RoundedCornerShape(12.dp),
                      colors = ButtonDefaults.buttonColors(
                          containerColor = Color(0xFF29B6F6), // 主色调
                          contentColor = Color.White
                      ),
                      elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp, pressedElevation = 0.dp)
                  ) {
                      // Reset calls onConfirm, which in SettingsListComposable hides the dialog
                      // and starts deleting every guide preference key.
                      Text("重置", fontSize = 14.sp)
                  }
                }
            }
        }
    }
}
