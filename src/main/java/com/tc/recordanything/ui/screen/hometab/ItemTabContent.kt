/*
 * Builds the home tab: a scrollable column of three cards, with a restock reminder dialog and a
 * promotion dialog drawn over it. The cards are an overview card that switches between a monthly
 * and a cumulative layout, an entry card and a management card. HomeTabContent is the only piece
 * that talks to HomeViewModel: it collects its flows, runs initialize and refresh on the IO
 * dispatcher, and turns each tile tap into a logged navigator push. It hands those lambdas down
 * through EnhancedHomeContent to the private cards. The cards read only the HomeUiState snapshot
 * they are given, except the financial and history rows, which look up the navigator themselves to
 * open statistics or list screens. Four length-based helpers at the end pick font size and line
 * height so long formatted numbers still fit their tiles.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.presenter.viewmodel.HomeOverviewMode
import com.tc.recordanything.presenter.viewmodel.HomeUiState
import com.tc.recordanything.presenter.viewmodel.HomeViewModel
import com.tc.recordanything.presenter.viewmodel.RestockAlertItem
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.screen.ItemDetailScreen
import com.tc.recordanything.ui.screen.ItemListScreen
import com.tc.recordanything.ui.screen.StatisticsScreen
import com.tc.recordanything.ui.screen.UsageCalendarScreen
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.log.LogUtil
import app.resources.Drawables
import app.resources.calendarIcon
import app.resources.categoryListIcon
import app.resources.countProductIcon
import app.resources.handInsertIcon
import app.resources.modeShowSwitchIcon
import app.resources.robotInsertIcon
import app.resources.scanAddIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * 首页导航标签内容
 *
 * 显示本月概览、物品录入和物品管理等功能入口。
 *
 * @param homeViewModel 首页视图模型，负责提供概览数据与操作
 * @param isCurrentTab 当前标签是否为可见标签
 * @param toastState Toast 状态
 */
@Composable
fun HomeTabContent(homeViewModel: HomeViewModel, isCurrentTab: Boolean, toastState: ToastState) {
    // Resolved from the composition; currentOrThrow means this composable must sit inside a
    // Voyager Navigator, or composition fails here. Every click lambda below captures this same
    // navigator.
    val navigator = LocalNavigator.currentOrThrow

    // 收集 UI 状态
    val uiState by homeViewModel.overview.collectAsState()
    // overview supplies all tile values, while loading only decides, together with the values in
    // overview, whether the spinner replaces the content.
    val isLoading by homeViewModel.loading.collectAsState()

    // 初始加载数据
    LaunchedEffect(Unit) {
        // Runs once each time this composable enters composition (key Unit), and the ViewModel
        // call is moved off the main thread. The isCurrentTab effect below starts in the same
        // composition, so a tab that is current on first display launches both initialize and
        // refresh.
        withContext(Dispatchers.IO) {
            homeViewModel.initialize()
        }
    }

    // 上次刷新时间
    var lastRefreshTime by rememberSaveable { mutableStateOf(0L) }

    // 成为当前标签时刷新，与上次刷新的间隔需超过 1000
    LaunchedEffect(isCurrentTab) {
        // The gap is measured in whatever unit DateTimeUtils.currentEpochSeconds returns;
        // lastRefreshTime survives recreation because it is held with rememberSaveable.
        val now = DateTimeUtils.currentEpochSeconds()
        // The effect reruns on every change of isCurrentTab, but only a switch to true can
        // refresh. lastRefreshTime starts at 0, so the first check passes for any clock value
        // above 1000. After that, now = 5000 with lastRefreshTime = 4500 gives a gap of 500 and
        // skips the refresh, while now = 5600 (gap 1100) refreshes.
        if (isCurrentTab && now - lastRefreshTime > 1_000L) {
            // Stamped before the refresh starts, so switching back within the window is throttled
            // even while the refresh is still running or if it fails.
            lastRefreshTime = now
            withContext(Dispatchers.IO) {
                homeViewModel.refresh()
            }
        }
    }

    // Shared log tag for every click lambda in this function; the nested cards log under
    // "HomeScreen" instead.
    val tag = "HomeTabContent"

    // Hosts either the spinner or the content; the two dialogs below are emitted outside this Box
    // and overlay the whole tab.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when {
            // The spinner appears only while nothing has been shown yet, judged by a zero new-item
            // count and zero monthly spending. Once either value is nonzero, a later refresh keeps
            // the old content on screen instead of blanking it. A user whose real figures are both
            // zero sees the spinner during every load.
            isLoading && uiState.newItemsCount == 0 && uiState.totalSpending == 0.0 -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            else -> {
                // Each callback logs under tag, and the entry, usage-calendar and statistics taps
                // also record a usage event before pushing a screen. The three entry actions open
                // ItemDetailScreen in New mode with no item and differ only in autoOpenAction. "My
                // items" and "total items" push the same unfiltered ItemListScreen. The restock,
                // new-item, opened and discarded tiles push ItemListScreen with fixed targetStatus
                // values; the new-item tap also passes the start of the current month, computed at
                // tap time, as timeFilter.
                EnhancedHomeContent(
                    uiState = uiState,
                    onScanClick = {
                        LogUtil.d(tag, "点击扫一扫")
                        UsageStatsManager.record("home_scan_click")
                        navigator.push(
                            ItemDetailScreen(
                                null,
                                mode = ItemDetailMode.New,
                                autoOpenAction = AutoOpenAction.SCAN
                            )
                        )
                    },
                    onAIClick = {
                        LogUtil.d(tag, "点击AI录入")
                        UsageStatsManager.record("home_ai_entry_click")
                        navigator.push(
                            ItemDetailScreen(
                                null,
                                mode = ItemDetailMode.New,
                                autoOpenAction = AutoOpenAction.AI
                            )
                        )
                    },
                    onManualClick = {
                        LogUtil.d(tag, "点击手动录入")
                        UsageStatsManager.record("home_manual_entry_click")
                        navigator.push(
                            ItemDetailScreen(
                                null,
                                mode = ItemDetailMode.New,
                                autoOpenAction = AutoOpenAction.NONE
                            )
                        )
                    },
                    onMyItemsClick = {
                        LogUtil.d(tag, "点击我的物品")
                        navigator.push(ItemListScreen())
                    },
                    onAllItemsClick = {
                        LogUtil.d(tag, "点击总物品数")
                        navigator.push(ItemListScreen())
                    },
                    onUsageRecordClick = {
                        LogUtil.d(tag, "点击使用记录")
                        UsageStatsManager.record("usage_calendar_view")
                        navigator.push(UsageCalendarScreen())
                    },
                    onStatisticsClick = {
                        LogUtil.d(tag, "点击统计复盘")
                        UsageStatsManager.record("stats_view")
                        navigator.push(StatisticsScreen())
                    },
                    onRestockAlertClick = {
                        LogUtil.d(tag, "点击补货提醒")
                        navigator.push(
                            ItemListScreen(
                                targetStatus = -100,
                                isSkuMode = true
                            )
                        )
                    },
                    onNewItemsClick = {
                        LogUtil.d(tag, "点击新增物品")
                        // 计算当前月起始时间
                        val monthStart = DateTimeUtils.startOfMonth(DateTimeUtils.currentTimeSeconds())
                        LogUtil.d(tag, "当前月起始时间：$monthStart")

                        navigator.push(
                            ItemListScreen(
                                targetStatus = -999999999, // 特殊状态值：新增物品模式，配合 timeFilter 使用
                                timeFilter = monthStart
                            )
                        )
                    },
                    onOpenedItemsClick = {
                        LogUtil.d(tag, "点击已开封")
                        navigator.push(ItemListScreen(targetStatus = 4000))
                    },
                    onDiscardedItemsClick = {
                        LogUtil.d(tag, "点击丢弃物品")
                        navigator.push(ItemListScreen(targetStatus = -8000))
                    },
                    onOverviewModeToggle = {
                        homeViewModel.toggleOverviewMode()
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    // The reminder list comes from its own flow, separate from overview, and is collected whether
    // or not the dialog is visible.
    val reminderItems by homeViewModel.reminderItems.collectAsState()
    // Both conditions are required: a visible flag with an empty list shows nothing, so the dialog
    // never opens without rows.
    if (homeViewModel.reminderVisible && reminderItems.isNotEmpty()) {
        // Tapping a row hides the reminder first, so the dialog is gone when the user comes back.
        // It then opens the list screen with that row's itemName as the search text.
        RestockAlertDialog(
            items = reminderItems,
            onDismiss = { homeViewModel.hideReminder() },
            onItemClick = { alertItem ->
                homeViewModel.hideReminder()
                navigator.push(
                    ItemListScreen(
                        targetStatus = -100,
                        searchText = alertItem.itemName
                    )
                )
            }
        )
    }

    val promotions by homeViewModel.promotions.collectAsState()
    // One promotion at a time: "不再显示" removes the shown one and the next takes its place.
    val promotion = promotions.firstOrNull()
    // onAction and onStopShowing pass the exact promotion being shown back to the ViewModel, while
    // onDismiss only calls hidePromo and passes no promotion.
    if (homeViewModel.promoVisible && promotion != null) {
        PromotionDialog(
            promotion = promotion,
            onAction = { homeViewModel.onPromotionAction(promotion) },
            onStopShowing = { homeViewModel.stopShowingPromotion(promotion) },
            onDismiss = { homeViewModel.hidePromo() }
        )
    }
}

/**
 * 增强的首页内容
 */
@Composable
fun EnhancedHomeContent(
    uiState: HomeUiState,
    onScanClick: () -> Unit,
    onAIClick: () -> Unit,
    onManualClick: () -> Unit,
    onMyItemsClick: () -> Unit,
    onAllItemsClick: () -> Unit,
    onUsageRecordClick: () -> Unit,
    onStatisticsClick: () -> Unit,
    onRestockAlertClick: () -> Unit,
    onNewItemsClick: () -> Unit,
    onOpenedItemsClick: () -> Unit,
    onDiscardedItemsClick: () -> Unit,
    onOverviewModeToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first. Scrolling is added before padding, so the 16dp inset
    // scrolls with the cards instead of staying fixed at the viewport edges. Cards run top to
    // bottom as overview, entry and management, 16dp apart.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 本月概览卡片
        EnhancedMonthOverviewCard(
            uiState = uiState,
            onAllItemsClick = onAllItemsClick,
            onRestockAlertClick = onRestockAlertClick,
            onNewItemsClick = onNewItemsClick,
            onOpenedItemsClick = onOpenedItemsClick,
            onDiscardedItemsClick = onDiscardedItemsClick,
            onOverviewModeToggle = onOverviewModeToggle
        )

        // 物品录入卡片
        EnhancedItemEntryCard(
            onScanClick = onScanClick,
            onAIClick = onAIClick,
            onManualClick = onManualClick
        )

        // 物品管理卡片
        EnhancedItemManagementCard(
            onMyItemsClick = onMyItemsClick,
            onUsageRecordClick = onUsageRecordClick,
            onStatisticsClick = onStatisticsClick
        )
    }
}

/**
 * 增强的物品录入卡片
 */
@Composable
private fun EnhancedItemEntryCard(
    onScanClick: () -> Unit,
    onAIClick: () -> Unit,
    onManualClick: () -> Unit
) {
    // Layout only: the three callbacks are wired one-to-one onto the buttons, and the middle AI
    // button uses a darker tile color than its two neighbors.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = Color(0xFFF8EBE3),
        shadowElevation = 4.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "物品录入",
                color = Color(0xFF6D4C41),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp),
                style = MaterialTheme.typography.titleLarge
            )

            // SpaceEvenly spreads the three fixed 80dp buttons across the card, so on wider
            // screens the gaps grow while the buttons keep their size.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // 扫一扫
                EnhancedIconTextButton(
                    text = "扫一扫",
                    iconRes = Drawables.scanAddIcon.value,
                    backgroundColor = Color(0xFFF6CDAD),
                    onClick = onScanClick
                )

                // AI录入
                EnhancedIconTextButton(
                    text = "AI录入",
                    iconRes = Drawables.robotInsertIcon.value,
                    backgroundColor = Color(0xFFF4B07C),
                    onClick = onAIClick
                )

                // 手动录入
                EnhancedIconTextButton(
                    text = "手动录入",
                    iconRes = Drawables.handInsertIcon.value,
                    backgroundColor = Color(0xFFF6CDAD),
                    onClick = onManualClick
                )
            }
        }
    }
}

/**
 * 增强的物品管理卡片
 */
@Composable
private fun EnhancedItemManagementCard(
    onMyItemsClick: () -> Unit,
    onUsageRecordClick: () -> Unit,
    onStatisticsClick: () -> Unit
) {
    // Same structure as the entry card with a light blue palette; all three buttons share one tile
    // color and simply forward their callbacks.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = Color(0xFFE3F2FD), // 浅蓝色背景
        shadowElevation = 4.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "物品管理",
                color = Color(0xFF6D4C41),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp),
                style = MaterialTheme.typography.titleLarge
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // 我的物品
                EnhancedIconTextButton(
                    text = "我的物品",
                    iconRes = Drawables.categoryListIcon.value,
                    backgroundColor = Color(0xFFBBDEFB),
                    onClick = onMyItemsClick
                )

                // 使用记录
                EnhancedIconTextButton(
                    text = "使用记录",
                    iconRes = Drawables.calendarIcon.value,
                    backgroundColor = Color(0xFFBBDEFB),
                    onClick = onUsageRecordClick
                )

                // 统计复盘
                EnhancedIconTextButton(
                    text = "统计复盘",
                    iconRes = Drawables.countProductIcon.value,
                    backgroundColor = Color(0xFFBBDEFB),
                    onClick = onStatisticsClick
                )
            }
        }
    }
}

/**
 * 增强的图标文字按钮
 */
@Composable
private fun EnhancedIconTextButton(
    text: String,
    iconRes: DrawableResource,
    backgroundColor: Color,
    onClick: () -> Unit
) {
    // A fixed 80dp width keeps neighboring labels aligned in the row. clickable sits on the whole
    // column, so both the icon tile and the label react to taps.
    Column(
        modifier = Modifier
            .width(80.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = backgroundColor,
            shadowElevation = 2.dp
        ) {
            // The 64dp tile centers a 32dp icon, leaving 16dp of colored margin on every side.
            Box(
                modifier = Modifier.size(64.dp),
                contentAlignment = Alignment.Center
            ) {
                val painter = painterResource(iconRes)
                // contentDescription reuses the visible label, so screen readers announce the same
                // text the button shows.
                Icon(
                    painter = painter,
                    contentDescription = text,
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFF8B4513)
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = text,
            color = Color(0xFF8B4513),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * 增强的本月概览卡片
 */
@Composable
private fun EnhancedMonthOverviewCard(
    uiState: HomeUiState,
    onAllItemsClick: () -> Unit,
    onRestockAlertClick: () -> Unit,
    onNewItemsClick: () -> Unit,
    onOpenedItemsClick: () -> Unit,
    onDiscardedItemsClick: () -> Unit,
    onOverviewModeToggle: () -> Unit
) {
    // remember without keys computes the month once while this card stays in composition. The
    // header keeps that value until the card leaves composition and comes back.
    val currentMonth = remember { DateTimeUtils.currentMonth() }
    // Looked up here because the cumulative-mode tiles navigate directly instead of through
    // callbacks from HomeTabContent.
    val navigator = LocalNavigator.currentOrThrow
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = Color(0xFFF2EFEF),
        shadowElevation = 4.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only MONTHLY gets the month-specific title; any other overviewMode value falls
                // to the cumulative title. The same two-way check picks the toggle's color, label
                // and tint below.
                val headerTitle = if (uiState.overviewMode == HomeOverviewMode.MONTHLY) {
                    "${currentMonth}月概览"
                } else {
                    "全部时间"
                }
                Text(
                    text = headerTitle,
                    color = Color(0xFF6D4C41),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )

                // The whole chip is the tap target and it only calls onOverviewModeToggle. The
                // layout switches when a new overviewMode arrives in uiState.
                Surface(
                    onClick = onOverviewModeToggle,
                    shape = RoundedCornerShape(10.dp),
                    color = if (uiState.overviewMode == HomeOverviewMode.MONTHLY) Color(0xFFE8F1FF) else Color(0xFFFFEFE0),
                    shadowElevation = 2.dp
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (uiState.overviewMode == HomeOverviewMode.MONTHLY) "本月" else "累计",
                            color = Color(0xFF6D4C41),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Icon(
                            painter = painterResource(Drawables.modeShowSwitchIcon.value),
                            contentDescription = "切换概览信息",
                            modifier = Modifier.size(15.dp),
                            tint = if (uiState.overviewMode == HomeOverviewMode.MONTHLY) Color(0xFF4A6FA5) else Color(0xFFE07A2D)
                        )
                    }
                }
            }

            // The monthly layout shows three count tiles, a divider, then three money and count
            // columns. Any other mode shows two money tiles, a divider and the history row.
            if (uiState.overviewMode == HomeOverviewMode.MONTHLY) {
                // 第一行：3个增强统计项
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 本月新增
                    EnhancedStatItem(
                        modifier = Modifier.weight(1f),
                        value = uiState.newItemsCount,
                        label = "本月新增",
                        containerColor = Color(0xFFFFCDD2),
                        onClick = onNewItemsClick
                    )

                    // 待补货
                    EnhancedStatItem(
                        modifier = Modifier.weight(1f),
                        value = uiState.restockAlertCount,
                        label = "待补货",
                        containerColor = Color(0xFFCCE5FF),
                        onClick = onRestockAlertClick
                    )

                    // 已开封
                    EnhancedStatItem(
                        modifier = Modifier.weight(1f),
                        value = uiState.openedCount,
                        label = "已开封",
                        containerColor = Color(0xFFC8E6C9),
                        onClick = onOpenedItemsClick
                    )
                }

                // 分割线
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    color = Color(0xFFD7CCC8)
                )

                // 第二行：本月财务统计
                EnhancedFinancialStats(uiState = uiState)
            } else {
                // weight(1f) on each tile splits the row evenly after the 12dp gap, here into two
                // halves instead of the three thirds of the monthly row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // valueText is passed instead of value, so the formatted money string is shown
                    // unchanged and sized by its length through statFontSize. Both cumulative
                    // tiles open the same statistics screen with showTotalWaste set.
                    EnhancedStatItem(
                        modifier = Modifier.weight(1f),
                        valueText = NumberFormatUtils.formatMoney(uiState.cumulativeTotalSpending),
                        label = "总花费",
                        containerColor = Color(0xFFFFD8DE),
                        contentColor = Color(0xFFD8504D),
                        onClick = {
                            LogUtil.d("HomeScreen", "点击总花费")
                            navigator.push(StatisticsScreen(showTotalWaste = true))
                        }
                    )
                    EnhancedStatItem(
                        modifier = Modifier.weight(1f),
                        valueText = NumberFormatUtils.formatMoney(uiState.averagePurchaseCost),
                        label = "平均成本",
                        containerColor = Color(0xFFDCEBFA),
                        contentColor = Color(0xFF5B84B1),
                        onClick = {
                            LogUtil.d("HomeScreen", "点击平均购买成本")
                            navigator.push(StatisticsScreen(showTotalWaste = true))
                        }
                    )
                }

                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    color = Color(0xFFD7CCC8)
                )

                // 历史概览统计
                EnhancedHistoryOverviewStats(
                    uiState = uiState,
                    onTotalItemsCount = onAllItemsClick,
                    onDiscard = onDiscardedItemsClick
                )
            }
        }
    }
}

/**
 * 增强的统计项
 */
@Composable
private fun EnhancedStatItem(
    modifier: Modifier = Modifier,
    value: Int? = null,
    valueText: String? = null,
    label: String,
    containerColor: Color,
    contentColor: Color = Color(0xFF8B4513),
    onClick: () -> Unit = { }
) {
    // valueText takes priority over value. If both are null the tile shows an empty string, which
    // gets the largest font since its length is 0. Example: value = 12 with no valueText gives
    // "12" (length 2), drawn at 21sp with a 24sp line height.
    val displayText = valueText ?: value?.toString().orEmpty()
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = containerColor,
        shadowElevation = 2.dp,
        onClick = onClick
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 60.dp) // 设置最小高度
                .padding(horizontal = 10.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Allows up to two lines with an ellipsis; long values first shrink through
            // statFontSize, down to 16sp at 9 or more characters, before wrapping.
            Text(
                text = displayText,
                modifier = Modifier.fillMaxWidth(),
                color = contentColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = statLineHeight(displayText),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontSize = statFontSize(displayText)
                )
            )

            // The label shares the value's contentColor, so cumulative tiles tint both texts with
            // their own color while monthly tiles keep the default brown.
            Text(
                text = label,
                modifier = Modifier.fillMaxWidth(),
                color = contentColor,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * 增强的财务统计 - 三等分对齐
 */
@Composable
private fun EnhancedFinancialStats(
    uiState: HomeUiState
) {
    // The navigator is read here so these three columns navigate directly; the function takes no
    // click callbacks from its caller.
    val navigator = LocalNavigator.currentOrThrow

    // spacedBy(8dp) with weight(1f) on each item gives three equal columns whatever the text
    // length. Spending and waste go through formatMoney, while the expiring column shows the raw
    // count and opens ItemListScreen in expiration mode.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 本月花费
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "本月花费",
            amount = NumberFormatUtils.formatMoney(uiState.totalSpending),
            color = Color(0xFFD8504D),
            onClick = {
                LogUtil.d("HomeScreen", "点击本月花费")
                navigator.push(StatisticsScreen())
            }
        )

        // 本月浪费
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "本月浪费",
            amount = NumberFormatUtils.formatMoney(uiState.wasteValue),
            color = Color(0xFFE79A9A),
            onClick = {
                LogUtil.d("HomeScreen", "点击本月浪费")
                navigator.push(StatisticsScreen())
            }
        )

        // 本月到期
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "本月到期",
            amount = uiState.expiringThisMonthCount.toString(),
            color = Color(0xFF5B9B6A),
            onClick = {
                LogUtil.d("HomeScreen", "点击本月到期")
                navigator.push(ItemListScreen(targetStatus = -100, isExpirationMode = true))
            }
        )
    }
}

/**
 * 增强的财务统计项
 */
@Composable
private fun EnhancedFinancialItem(
    modifier: Modifier = Modifier,
    title: String,
    amount: String,
    color: Color,
    onClick: () -> Unit = { }
) {
    // clickable is applied before heightIn and padding, so the touch target covers the padded area
    // of at least 52dp, not just the text. Both texts are single-line with an ellipsis, and the
    // amount's size comes from amountFontSize: an 8-character amount draws at 15sp with a 17sp
    // line height.
    Column(
        modifier = modifier
            .clickable { onClick() }
            .heightIn(min = 52.dp)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 标签
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF6D4C41),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )

        // 数值
        Text(
            text = amount,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = amountLineHeight(amount),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = amountFontSize(amount)
            )
        )
    }
}

/**
 * 增强的历史概览统计
 */
@Composable
private fun EnhancedHistoryOverviewStats(
    uiState: HomeUiState,
    onTotalItemsCount: () -> Unit,
    onDiscard: () -> Unit
) {
    // Total waste navigates here directly, while the item-count and discard columns only log and
    // call the callbacks supplied by HomeTabContent, which choose the target screen.
    val navigator = LocalNavigator.currentOrThrow

    // Same three-column layout as EnhancedFinancialStats: the two counts are shown with toString,
    // and cumulative waste goes through formatMoney.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 物品数
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "物品数",
            amount = uiState.totalItemsCount.toString(),
            color = Color(0xFF5B9B6A),
            onClick = {
                LogUtil.d("HomeScreen", "点击总物品数")
                onTotalItemsCount()
            }
        )

        // 总浪费
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "总浪费",
            amount = NumberFormatUtils.formatMoney(uiState.cumulativeWasteValue),
            color = Color(0xFFE79A9A),
            onClick = {
                LogUtil.d("HomeScreen", "点击总浪费")
                navigator.push(StatisticsScreen(showTotalWaste = true))
            }
        )

        // 丢弃物品
        EnhancedFinancialItem(
            modifier = Modifier.weight(1f),
            title = "丢弃物品",
            amount = uiState.discardedCount.toString(),
            color = Color(0xFFD18A2E),
            onClick = {
                LogUtil.d("HomeScreen", "点击丢弃物品")
                onDiscard()
            }
        )
    }
}

/**
 * 补货提醒对话框
 */
@Composable
private fun RestockAlertDialog(
    items: List<RestockAlertItem>,
    onDismiss: () -> Unit,
    onItemClick: (RestockAlertItem) -> Unit
) {
    // usePlatformDefaultWidth = false removes the platform's width limit, so the card spans the
    // window minus 20dp on each side.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = AppColors.dialogBackground),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(AppColors.warning.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("!", color = AppColors.warning, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }

                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("库存不足提醒", color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // Uses the full list size, not the number of rows shown: with 12 items the
                        // header says 12 while only 10 rows render.
                        Text("${items.size}项物品总库存偏低", color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                }

                Divider(thickness = 0.8.dp, color = AppColors.divider)

                // 超过 6 项时限制高度并可滚动
                val listModifier = if (items.size > 6) {
                    // More than 6 items get a fixed 320dp scrolling box, and 6 or fewer size to
                    // their content. For example, 8 items scroll inside 320dp with no footer,
                    // while 12 items scroll 10 rows and show the footer below.
                    Modifier
                        .height(320.dp)
                        .verticalScroll(rememberScrollState())
                } else {
                    Modifier
                }

                Column(
                    modifier = listModifier,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // 最多显示 10 项
                    val displayItems = if (items.size > 10) items.take(10) else items
                    // Each row passes its own item to onItemClick, so the caller knows which name
                    // to search for.
                    displayItems.forEach { alertItem ->
                        RestockAlertRow(alertItem = alertItem, onClick = { onItemClick(alertItem) })
                    }
                }

                // The footer counts items beyond the 10 shown rows: 12 items print 2.
                if (items.size > 10) {
                    Text(
                        text = "还有 ${items.size - 10} 项未显示",
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = AppColors.textSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Only dismisses, doing the same as tapping outside the dialog.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
                ) { Text("知道了") }
            }
        }
    }
}

/**
 * Draws one reminder row with the name and same-name count on the left and a remaining/total chip
 * on the right. Below them, a bar's fill and color show how much of the total stock is consumed.
 */
@Composable
private fun RestockAlertRow(alertItem: RestockAlertItem, onClick: () -> Unit) {
    // 已消耗比例
    val consumed = (alertItem.totalStock - alertItem.totalRemaining).coerceAtLeast(0.0)
    // The ratio is consumed over total, clamped to 0..1; a zero or negative totalStock yields 0
    // instead of dividing. consumed is floored at 0 above, so remaining above stock also gives 0.
    val ratio = if (alertItem.totalStock > 0.0) {
        (consumed / alertItem.totalStock).toFloat().coerceIn(0f, 1f)
    } else {
        0f
    }
    // With totalStock 10: remaining 0.5 gives ratio 0.95 and the error color, remaining 1.5 gives
    // 0.85 and warning, and remaining 5 gives 0.5 and primary. Both tests are strict, so exactly
    // 0.9 counts as warning and exactly 0.8 as primary.
    val ratioColor = when {
        ratio > 0.9f -> AppColors.error
        ratio > 0.8f -> AppColors.warning
        else -> AppColors.primary
    }

    // The whole row is the tap target, forwarding to the onClick supplied by RestockAlertDialog.
    Surface(
        shape = RoundedCornerShape(Spacing.medium),
        color = Color(0xFFF8FAFC),
        onClick = onClick
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(alertItem.itemName, color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                    Text("${alertItem.itemCount}件同名物品", color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                }
                // The chip background is the ratio color at 10% alpha, with the text in the full
                // color, so chip and bar always agree.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = ratioColor.copy(alpha = 0.1f)
                ) {
                    // Reads remaining, a slash, total, then displayUnit with no space between;
                    // both numbers go through formatDecimal.
                    val remainingText = "${NumberFormatUtils.formatDecimal(alertItem.totalRemaining)}/${NumberFormatUtils.formatDecimal(alertItem.totalStock)}${alertItem.displayUnit}"
                    Text(remainingText, color = ratioColor, fontWeight = FontWeight.Medium, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall)
                }
            }
            // The track uses the divider color, and the inner box fills ratio of its width, so
            // ratio 0 shows only the track and 1 fills it completely.
            Box(
                modifier = Modifier.fillMaxWidth().height(4.dp)
                    .background(AppColors.divider, RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // fillMaxWidth takes the fraction directly, which is why ratio is clamped to 0..1
                // where it is computed.
                Box(modifier = Modifier.fillMaxWidth(ratio).fillMaxHeight().background(ratioColor, RoundedCornerShape(2.dp)))
            }
        }
    }
}

/**
 * 财务数值文字大小（根据长度自适应）
 */
private fun amountFontSize(text: String): TextUnit {
    // Bands are checked from longest down: 9 or more characters get 14sp, 7 or 8 get 15sp, and
    // shorter strings 16sp. Length counts every character of the formatted string, including
    // whatever formatMoney adds around the digits.
    return when {
        text.length >= 9 -> 14.sp
        text.length >= 7 -> 15.sp
        else -> 16.sp
    }
}

/**
 * 财务数值行高（根据长度自适应）
 */
private fun amountLineHeight(text: String): TextUnit {
    // Uses the same length bands as amountFontSize and keeps the line height 2sp above the font
    // size in every band (16/14, 17/15, 18/16).
    return when {
        text.length >= 9 -> 16.sp
        text.length >= 7 -> 17.sp
        else -> 18.sp
    }
}

/**
 * 统计数值文字大小（根据长度自适应）
 */
private fun statFontSize(text: String): TextUnit {
    // A larger scale for the overview tiles: 21sp up to 6 characters, 18sp for 7 or 8, and 16sp
    // for 9 or more. The tile allows two lines, so long values shrink before they need to wrap.
    return when {
        text.length >= 9 -> 16.sp
        text.length >= 7 -> 18.sp
        else -> 21.sp
    }
}

/**
 * 统计数值行高（根据长度自适应）
 */
private fun statLineHeight(text: String): TextUnit {
    // Same bands as statFontSize, with the line height 2sp to 3sp above the font (24/21, 20/18,
    // 18/16) so two-line values do not crowd each other.
    return when {
        text.length >= 9 -> 18.sp
        text.length >= 7 -> 20.sp
        else -> 24.sp
    }
}
