package com.tc.recordanything.ui.component.common.time

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 시간 선택을 위한 휠 피커 컴포넌트
 * 24시간제 표시, 스냅 기능 적용
 */
@Composable
fun TimeWheelPicker(
    hour: Int,
    minute: Int,
    onHourChange: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // 초기화 상태 추적
    val initialized = remember { mutableStateOf(false) }
    val hourInitialized = remember { mutableStateOf(false) }
    val minuteInitialized = remember { mutableStateOf(false) }

    // 컴포즈 초기화 시 로그 출력
    LaunchedEffect(Unit) {
        LogUtil.logger.log("Product", "TimeWheelPicker initialized with hour: $hour, minute: $minute")
        // 초기 설정 이후 약간의 지연을 두어 변경을 처리할 준비
        delay(300)
        // Changes are accepted only after a 300 ms settle period. During it, scroll events from
        // the first layout are ignored, so the caller gets no echo of its own starting values.
        initialized.value = true
        hourInitialized.value = true
        minuteInitialized.value = true
    }

    // 시간, 분 값이 변경될 때 로그 출력
    LaunchedEffect(hour, minute) {
        LogUtil.logger.log("Product", "TimeWheelPicker received new values - hour: $hour, minute: $minute")
    }
    LaunchedEffect(hour) {
        // 값이 변경된 후에도 약간의 지연을 두어 변경을 처리할 준비
        hourInitialized.value = false
        // Each new hour from outside blocks hour callbacks again for 300 ms, and each new minute
        // blocks minute callbacks, while the wheel scrolls to the new value.
        delay(300)
        hourInitialized.value = true
    }
    LaunchedEffect(minute) {
        minuteInitialized.value = false
        delay(300)
        minuteInitialized.value = true
    }

    // 안전한 값 변경을 위한 함수
    val handleHourChange = { newHour: Int ->
        if (hourInitialized.value && newHour != hour) {
            // The change is forwarded only when the new hour differs from the current one, so a
            // value the wheel already shows is never reported again.
            LogUtil.logger.log("Product", "Hour changed from $hour to $newHour")
            onHourChange(newHour)
        }
    }

    // Minutes follow the same gating and duplicate check as hours.
    val handleMinuteChange = { newMinute: Int ->
        if (minuteInitialized.value && newMinute != minute) {
            LogUtil.logger.log("Product", "Minute changed from $minute to $newMinute")
            onMinuteChange(newMinute)
        }
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 시간 휠 피커 (24시간제 표시, 오전/오후 없음)
        WheelPicker(
            items = (0..23).toList(),
            selectedItem = hour,
            onItemSelected = handleHourChange,
            visibleItemCount = 3,
            itemHeight = 46.dp,
            modifier = Modifier.weight(1f),
            itemContent = { item, isSelected, _ ->
                Text(
                    text = item.toString().padStart(2, '0'),
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )

        // 시와 분 사이의 콜론
        Box(
            modifier = Modifier.align(Alignment.CenterVertically),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = ":",
                fontSize = 26.sp,
                color = CalendarColors.instance.color15,
                fontWeight = FontWeight.Bold
            )
        }

        // 분 휠 피커
        WheelPicker(
            items = (0..59).toList(),
            selectedItem = minute,
            onItemSelected = handleMinuteChange,
            visibleItemCount = 3,
            itemHeight = 46.dp,
            modifier = Modifier.weight(1f),
            itemContent = { item, isSelected, _ ->
                Text(
                    text = item.toString().padStart(2, '0'),
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )
    }
}

/**
 * 휠 피커 컴포넌트
 * 스냅 기능 적용
 */
@Composable
fun <T> WheelPicker(
    items: List<T>,
    selectedItem: T,
    onItemSelected: (T) -> Unit,
    visibleItemCount: Int = 3,
    itemHeight: Dp = 46.dp,
    modifier: Modifier = Modifier,
    itemContent: @Composable (item: T, isSelected: Boolean, index: Int) -> Unit
) {
    // An odd count leaves one middle row with the same number of rows above and below it.
    require(visibleItemCount % 2 == 1) { "visibleItemCount must be odd" }

    // If the value is missing, indexOf returns -1. That is clamped to 0 so the initial scroll
    // index stays valid.
    val initialVisibleItemIndex = items.indexOf(selectedItem).coerceAtLeast(0)
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialVisibleItemIndex
    )

    // 프로그램적으로 스크롤 중인지 추적
    val isProgrammaticScroll = remember { mutableStateOf(false) }

    // 마지막으로 선택된 인덱스 추적
    val lastSelectedIndex = remember { mutableStateOf(initialVisibleItemIndex) }

    // 코루틴 스코프 사용을 위한 변수
    val coroutineScope = rememberCoroutineScope()

    // 스냅 플링 동작
    val snapFlingBehavior = rememberSnapFlingBehavior(
        lazyListState = listState
    )

    // 아이템 변경시 스크롤 위치 업데이트
    LaunchedEffect(items, selectedItem) {
        // A value that is not in items falls back to index 0 instead of -1.
        val targetIndex = items.indexOf(selectedItem).coerceAtLeast(0)
        if (listState.firstVisibleItemIndex != targetIndex ||
            listState.firstVisibleItemScrollOffset != 0) {

            // While this flag is set, the scroll observer ignores the scroll, so an outside value
            // change never comes back through onItemSelected.
            isProgrammaticScroll.value = true
            listState.scrollToItem(targetIndex, 0)
            lastSelectedIndex.value = targetIndex
            // The flag is cleared only after scrollToItem has returned and lastSelectedIndex
            // matches the target. The observer therefore sees a settled, matching index.
            isProgrammaticScroll.value = false
        }
    }

    // 스크롤 상태 관찰 및 선택된 아이템 업데이트
    LaunchedEffect(listState.isScrollInProgress, items) {
        // 스크롤이 완료되고 프로그램적 스크롤이 아닐 때만 처리
        if (!listState.isScrollInProgress && !isProgrammaticScroll.value) {
            // 가시 영역 계산 및 선택 로직...
            val layoutInfo = listState.layoutInfo
            if (layoutInfo.visibleItemsInfo.isNotEmpty()) {
                // The centre is taken in viewport coordinates, the same space as each item's
                // offset. With 3 rows of 46 dp, a 138 dp viewport gives a centre of 69.
                val viewportCenter = layoutInfo.viewportStartOffset +
                        (layoutInfo.viewportSize.height / 2)

                // Distance is measured from each item's midpoint, so a list that stops part way
                // between two rows picks the nearer one.
                val centerItem = layoutInfo.visibleItemsInfo
                    .minByOrNull { item ->
                        val itemCenter = item.offset + (item.size / 2)
                        abs(itemCenter - viewportCenter)
                    }

                // The item closest to the viewport centre is the selection. With top and bottom
                // padding of (visibleItemCount - 1) / 2 rows, the first item can sit in the middle
                // row; for 3 rows that is 1 row, or 46 dp.
                val centerIndex = centerItem?.index?.coerceIn(0, items.size - 1) ?: 0

                // 인덱스가 변경된 경우에만 콜백 호출
                if (centerIndex != lastSelectedIndex.value) {
                    // The index is stored before the callback runs, so a recomposition caused by
                    // the callback does not report the same index again.
                    lastSelectedIndex.value = centerIndex
                    // 콜백 호출
                    onItemSelected(items[centerIndex])
                }
            }
        }
    }

    // The height is exactly visibleItemCount rows, for example 3 × 46 dp = 138 dp.
    Box(
        modifier = modifier
            .height(itemHeight * visibleItemCount),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                top = itemHeight * ((visibleItemCount - 1) / 2),
                bottom = itemHeight * ((visibleItemCount - 1) / 2)
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = snapFlingBehavior
        ) {
            itemsIndexed(items) { index, item ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .clickable {
                            // 클릭 시 해당 아이템으로 스크롤
                            coroutineScope.launch {
                                // A tap scrolls the same way as an outside change, then
                                // reports the tapped row as a scroll to it would.
                                isProgrammaticScroll.value = true
                                try {
                                    listState.animateScrollToItem(index, 0)
                                    lastSelectedIndex.value = index // 직접 업데이트
                                } finally {
                                    isProgrammaticScroll.value = false
                                }
                                onItemSelected(items[index])
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    itemContent(item, index == initialVisibleItemIndex, index - initialVisibleItemIndex)
                }
            }
        }
    }
}
