/*
 * Composables for the usage calendar screen: a search header, swipe-to-revoke usage record rows, a
 * list that totals their quantities, a calendar section that feeds view-model day summaries into
 * the shared month grid, and a dialog that edits a record's usage time. Records, summaries and the
 * selected date all come in from the caller. Every user action goes back out through a lambda;
 * nothing here changes the records itself. The only local state is each row's drag offset and the
 * dialog's edited time. The file-level opt-in covers the experimental combinedClickable used on
 * the record card.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.screen

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import com.tc.recordanything.datamodel.usecase.UsageRecordWithItem
import com.tc.recordanything.presenter.viewmodel.DailyUsageSummary
import com.tc.recordanything.ui.component.common.CompactLayerCard
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.ui.component.common.time.CalendarMonthGrid
import com.tc.recordanything.ui.component.common.time.CalendarCellComposables
import com.tc.recordanything.ui.component.common.time.DailySummary
import com.tc.recordanything.ui.component.common.time.DatePickerField
import com.tc.recordanything.ui.component.listitem.detectHorizontalSwipe
import com.tc.recordanything.ui.component.listitem.rubberBandOffset
import com.tc.recordanything.ui.component.listitem.settleOffset
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.currentTimeSeconds
import com.tc.recordanything.util.DateTimeUtils.formatDateTime
import com.tc.recordanything.util.NumberFormatUtils.formatDecimal
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.path
import org.jetbrains.compose.resources.painterResource
import app.resources.Res
import app.resources.cancelButtonIcon
import app.resources.defaultPhotoIcon
import kotlinx.datetime.LocalDate
import kotlin.math.abs

/**
 * Writes a new value into the state holder, so any composable that reads state.value recomposes.
 * The edit dialog uses it to store the seconds picked in its date field.
 */
fun setSeconds(state: MutableState<Long>, value: Long) { state.value = value }

/** 搜索头部 */
@Composable
internal fun SearchHeader(query: String, onQueryChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val controller = LocalSoftwareKeyboardController.current
    val manager = LocalFocusManager.current
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.swatch16),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text is hoisted: the field shows only what the caller passes as query and sends
            // each keystroke to onQueryChange. Unless the caller feeds the new query back, typing
            // has no visible effect. weight(1f) lets the field take the row's free width.
            OutlinedTextField(
                value = query, onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = UsageCalendarComposables.searchPlaceholder,
                leadingIcon = UsageCalendarComposables.searchIcon,
                singleLine = true,
                shape = RoundedCornerShape(Spacing.mediumLarge),
                colors = pastelOutlinedTextFieldColors()
            )
        }
    }
}

/** 使用记录项（支持滑动撤销） */
@Composable
fun UsageRecordItem(
    item: UsageRecordWithItem,
    onRevoke: () -> Unit,
    onClick: () -> Unit,
    index: Int,
    guideState: GuideState,
    modifier: Modifier = Modifier
) {
    val navigator = LocalNavigator.currentOrThrow
    // Resolved only when the record has a relative image path. A null path leaves image null,
    // which selects the default icon branch below and makes the thumbnail click do nothing.
    val image = item.product_image?.let { AppFiles.resolveRelative(it) }

    // 最大滑动距离，同时是撤回区域的宽度
    val swipeThreshold = 120f

    // 拖动偏移量
    var offset by remember { mutableStateOf(0f) }

    // The raw offset is clamped to the range -swipeThreshold..0 and used directly as dp, so the
    // card never moves right and moves at most 120 dp left. That uncovers exactly the 120-dp-wide
    // revoke area. For example, a raw offset of -150 animates to -120.dp, and a raw offset of 30
    // animates to 0.dp.
    val animatedOffset by animateDpAsState(
        targetValue = offset.coerceIn(-swipeThreshold, 0f).dp,
        label = "swipeAnimation"
    )

    // Only the first row (index 0) registers as the guide anchor "usage_record_item_first", so the
    // guide always points at one row. Other rows use the caller's modifier unchanged.
    val baseModifier = if (index == 0) modifier.guidedAnchor("usage_record_item_first", guideState) else modifier
    val actionLabelStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp, fontWeight = FontWeight.Bold)

    // Children of the Box are drawn in order. The revoke background goes down first and the card
    // is drawn over it, so the background shows only where the card has slid left.
    Box(modifier = baseModifier, contentAlignment = Alignment.TopStart) {
        // 撤销背景
        Row(
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(swipeThreshold.dp),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
        ) {
            // A tap calls onRevoke first and then sets offset to 0, so the card slides back closed
            // after the caller has been notified.
            Box(
                modifier = Modifier.fillMaxHeight().width(swipeThreshold.dp)
                    .background(Brush.verticalGradient(listOf(AppColors.swatch4, AppColors.swatch4.copy(alpha = 0.7f))), RoundedCornerShape(Spacing.standard))
                    .clickable { onRevoke(); offset = 0f },
                contentAlignment = Alignment.Center
            ) {
                Column(modifier = Modifier.padding(horizontal = 8.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier.size(32.dp).clip(CircleShape)
                            .background(Brush.radialGradient(listOf(Color.White.copy(0.3f), Color.Transparent))).padding(6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(painter = painterResource(Res.drawable.cancelButtonIcon), contentDescription = "撤回&修改", modifier = Modifier.size(24.dp), tint = Color.White)
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(text = "撤回&修改", color = Color.White, maxLines = 1, style = actionLabelStyle)
                }
            }
        }

        // 可滑动卡片
        CompactLayerCard(
            modifier = Modifier
                .fillMaxWidth().offset(x = animatedOffset)
                .combinedClickable(onClick = onClick)
                .pointerInput(Unit) {
                    // pointerInput(Unit) installs this gesture block once and does not restart it
                    // on recomposition. The callbacks read offset through the delegated state, so
                    // they always see its current value. During a drag, rubberBandOffset derives
                    // the next offset from the current one, the drag delta and the threshold. The
                    // state is written only when the change exceeds 0.1, which skips
                    // recompositions for negligible moves. On release, settleOffset picks the
                    // resting offset from the total drag, and the animation above moves the card
                    // there.
                    detectHorizontalSwipe(
                        debugItemName = item.item_name,
                        onDragStart = { LogUtil.debug("检测手势", "[${item.item_name}] 开始新的拖拽序列，当前偏移=$offset") },
                        onDrag = { drag, total ->
                            val newOffset = rubberBandOffset(offset, drag, swipeThreshold)
                            if (abs(newOffset - offset) > 0.1f) offset = newOffset
                            LogUtil.verbose("检测手势", "[${item.item_name}] 拖动 dx=$drag, 新offset=$offset, 累计=$total")
                        },
                        onDragEnd = { total ->
                            offset = settleOffset(offset, total, swipeThreshold)
                            LogUtil.debug("检测手势", "[${item.item_name}] 松手归位 最终 offset=$offset, 本次累计=$total")
                        },
                    )
                },
            colors = CardDefaults.cardColors(containerColor = AppColors.swatch16)
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // 商品图标
                Box(
                    modifier = Modifier.size(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.verticalGradient(AppColors.gradientC))
                        .clickable { image?.let { navigator.push(LargeImageScreen(it.path)) } },
                    contentAlignment = Alignment.Center
                ) {
                    // A resolved image is loaded asynchronously and cropped to the 48-dp rounded
                    // box. Without one, a tinted 32-dp default icon is shown instead.
                    if (image != null) {
                        AsyncImage(model = image, contentDescription = item.item_name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Icon(painter = painterResource(Res.drawable.defaultPhotoIcon), contentDescription = "默认图片", modifier = Modifier.size(32.dp), tint = AppColors.swatch36)
                    }
                }

                Spacer(modifier = Modifier.width(12.dp))

                // weight(1f) gives the text column all space left after the thumbnail and spacer,
                // so a long name is ellipsized on its single line rather than pushing the layout.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = item.item_name, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = buildAnnotatedString {
                            append("使用 ")
                            // The quantity is formatted by formatDecimal and followed by the unit.
                            // A null quantity_unit becomes an empty string, so the result is the
                            // number plus a trailing space, e.g. "使用 2 ".
                            withStyle(SpanStyle(color = AppColors.swatch32, fontWeight = FontWeight.Bold)) { append("${formatDecimal(item.used_quantity)} ${item.quantity_unit ?: ""}") }
                        },
                        style = MaterialTheme.typography.bodySmall
                    )
                    // usage_date is the same Long that the edit dialog treats as seconds, and
                    // formatDateTime renders it as the row's timestamp.
                    Text(text = formatDateTime(item.usage_date), color = AppColors.swatch36, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/** 使用记录列表 */
@Composable
internal fun UsageRecordsList(
    list: List<UsageRecordWithItem>,
    dateLimit: LocalDate?,
    guideState: GuideState,
    onItemClick: (UsageRecordWithItem) -> Unit,
    onRevoke: (UsageRecordWithItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Title depends on the day filter: a dateLimit with monthNumber 3 and dayOfMonth 5 gives
    // "3月5日使用记录", and no filter gives "本月使用记录".
    val s = if (dateLimit != null) "${dateLimit.monthNumber}月${dateLimit.dayOfMonth}日使用记录" else "本月使用记录"
    val size = list.size
    // Sums used_quantity over every record regardless of its unit, e.g. 1.5 and 2 give 3.5. The
    // sum is recomputed only when the list instance changes, and an empty list gives 0.0.
    val doubleValue = remember(list) { list.fold(0.0) { acc, r -> acc + r.used_quantity } }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(modifier = Modifier.fillMaxWidth().padding(ComponentSizes.height), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(text = s, color = AppColors.swatch32, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // Header line showing the record count and the summed quantity, e.g. "共2条 • x"
                // followed by the formatted 3.5.
                Text(text = "共${size}条 • x${formatDecimal(doubleValue)}", color = AppColors.swatch34, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // An empty list shows a centred placeholder instead of rows. The header above still
            // shows a count of 0.
            if (list.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(text = "暂无使用记录", color = AppColors.swatch34)
                }
            } else {
                // A plain Column, not a lazy list, so every row is composed at once. 8 dp
                // separates the rows.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The position is passed as index so only the first row becomes the guide
                    // anchor. Each callback captures its own item, so the caller receives the
                    // record that was tapped or revoked.
                    list.forEachIndexed { i, item ->
                        UsageRecordItem(
                            item = item,
                            onRevoke = { onRevoke(item) },
                            onClick = { onItemClick(item) },
                            index = i,
                            guideState = guideState,
                        )
                    }
                }
            }
        }
    }
}

/** 日历区域（转接） */
@Composable
internal fun CalendarSection(
    year: Int, month: Int,
    map: Map<LocalDate, List<DailyUsageSummary>>,
    dateLimit: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    onMonthChange: (Int, Int) -> Unit,
    onTitleClick: () -> Unit,
) {
    // Converts each day's DailyUsageSummary into the grid's DailySummary by copying itemName,
    // totalQuantity and unit. remember(map) reruns the conversion only when a new map instance
    // arrives, not on every recomposition.
    val map1 = remember(map) { map.mapValues { it.value.map { s -> DailySummary(s.itemName, s.totalQuantity, s.unit) } } }
    // Month navigation wraps the year: prev from month 1 of year Y reports (Y-1, 12), next from
    // month 12 reports (Y+1, 1), and any other month just steps by one. Each cell's config gets
    // its summaries replaced by the converted list for its date, or an empty list when the map has
    // no entry for that day.
    CalendarMonthGrid(
        year = year, month = month,
        dailySummaryMap = map1,
        selectedDate = dateLimit,
        onDateSelected = onDateSelected,
        onPrevMonth = { val p = if (month == 1) (year - 1) to 12 else year to (month - 1); onMonthChange(p.first, p.second) },
        onNextMonth = { val p = if (month == 12) (year + 1) to 1 else year to (month + 1); onMonthChange(p.first, p.second) },
        onTitleClick = onTitleClick,
        cardLambda = { config, modifier -> CalendarCellComposables.cellConfigContent(config.copy(summaries = map1[config.date] ?: emptyList()), modifier) },
    )
}

/** 编辑使用记录对话框 */
@Composable
internal fun EditUsageEventDialog(
    item: UsageRecordWithItem,
    onConfirm: (Long) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts from the record's current usage time. remember has no key, so edits survive
    // recomposition, and the value is only re-read from item when the dialog leaves and re-enters
    // composition.
    val editedTime = remember { mutableStateOf(item.usage_date) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton({ onConfirm(editedTime.value) }, content = UsageCalendarComposables.saveButton) },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Delete and cancel share the dismiss slot side by side. Delete calls onDelete
                // directly, with no confirmation step in this dialog.
                TextButton(onDelete, content = UsageCalendarComposables.deleteRecordButton)
                TextButton(onDismiss, content = UsageCalendarComposables.dismissButton)
            }
        },
        title = UsageCalendarComposables.editUsageTimeText,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                Text(text = item.item_name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                // A null from the picker is replaced with currentTimeSeconds(), so editedTime
                // always holds a concrete value. Clearing the date therefore resets it to now
                // rather than leaving it empty.
                DatePickerField(
                    label = "选择使用时间",
                    selectedSeconds = editedTime.value,
                    onDateChange = { t -> setSeconds(editedTime, t ?: currentTimeSeconds()) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        shape = RoundedCornerShape(16.dp), containerColor = AppColors.swatch16
    )
}
