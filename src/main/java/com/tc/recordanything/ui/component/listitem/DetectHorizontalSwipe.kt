/*
 * Provides the offset math and pointer handling for a horizontally swiped row. rubberBandOffset
 * damps any drag outside [-maxDrag, 0] to 30 percent, and settleOffset chooses whether the row
 * rests at 0 or at -maxDrag after release. detectHorizontalSwipe runs one endless loop inside a
 * single awaitPointerEventScope: it waits for a press, lets the slop callback decide whether the
 * movement is horizontal, and only then consumes events and reports deltas through onDragStart,
 * onDrag and onDragEnd in that order. Movement that is not horizontal is left unconsumed, and the
 * loop waits until every pointer lifts before accepting the next press.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import com.tc.recordanything.util.log.LogUtil
import kotlin.coroutines.cancellation.CancellationException

// ═══════════════════════════════════════════════════
// 橡皮筋 & SETTLE 工具函数
// ═══════════════════════════════════════════════════

/**
 * 橡皮筋拉力函数：超出 [-maxDrag, 0] 范围的部分按 0.3 系数衰减，产生弹性效果
 * @param current 当前偏移量（负值向左拉）
 * @param delta 本次偏移增量
 * @param maxDrag 最大可拖距离
 */
fun rubberBandOffset(current: Float, delta: Float, maxDrag: Float): Float {
    val raw = current + delta
    val limit = maxDrag
    val minLimit = -limit
    return when {
        raw < minLimit -> {
            // Only the overshoot is damped, for example maxDrag 100, current -90, delta -30 gives
            // raw -120, over -20, result -106.
            val over = raw - minLimit
            minLimit + over * 0.3f
        }
        // Here the whole positive raw value is scaled, so raw 20 yields 6.
        raw > 0f -> raw * 0.3f
        else -> raw
    }
}

/**
 * 松手后回弹/展开/收起的目标位置（0 = 收起归位，-maxDrag = 展开完全显示）
 */
fun settleOffset(value: Float, totalDrag: Float, maxDrag: Float): Float {
    val open = -maxDrag
    return when {
        // totalDrag is tested before value, so with maxDrag 100 a gesture of -60 opens and one of
        // +40 closes whatever the current position; only between -50 and 30 does value decide,
        // with -55 opening.
        totalDrag < open * 0.5f -> open
        totalDrag > maxDrag * 0.3f -> 0f
        value < open * 0.5f -> open
        else -> 0f
    }
}

// ═══════════════════════════════════════════════════
// 水平滑动手势检测器（兼容 LazyColumn 垂直滚动）
// ═══════════════════════════════════════════════════

/**
 * 通用水平滑动手势检测器
 *
 * 核心区别于 [androidx.compose.foundation.gestures.detectHorizontalDragGestures]：
 * 此函数仅在 [awaitTouchSlopOrCancellation] 确认**水平主导**时才 [consume] 事件，
 * 不进入水平分支则完全不触碰事件，确保 LazyColumn 垂直滚动不受干扰。
 *
 * ## 使用方式（作为 Modifier 链中的 pointerInput）：
 *
 * ```
 * .pointerInput("key") {
 *     detectHorizontalSwipe(
 *         debugItemName = "专属日志名",
 *         onDrag = { deltaX, totalDrag -> ... },
 *         onDragEnd = { totalDrag -> ... }
 *     )
 * }
 * ```
 *
 * @param touchSlop 水平拖拽触发阈值（px），低于此值不拦截
 * @param debugItemName 日志标签前缀
 * @param onDragStart 拖拽开始回调，参数 = 起始累计偏移
 * @param onDrag 每帧拖拽回调，参数 = (本帧 X 偏移量, 累计总偏移量)
 * @param onDragEnd 拖拽结束回调，参数 = 最终累计偏移量
 */
suspend fun PointerInputScope.detectHorizontalSwipe(
    touchSlop: Float = 8f,
    debugItemName: String = "",
    onDragStart: (totalDrag: Float) -> Unit = { _ -> },
    onDrag: (deltaX: Float, totalDrag: Float) -> Unit,
    onDragEnd: (totalDrag: Float) -> Unit,
) {
    LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 初始化水平滑动手势检测器")
    // ① 嵌套 awaitPointerEventScope 实现持续检测循环
    awaitPointerEventScope {
        // ② 持续检测手势（每次滑动后继续监听）
        while (true) {
            // ③ try/catch 保护——异常时不中断检测循环
            try {
                // 等待第一个按下事件（不要求未消费）
                val down = awaitFirstDown(requireUnconsumed = false)
                LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 手指按下 id=${down.id}")

                val changeFirst = awaitTouchSlopOrCancellation(down.id) { change, offset ->
                    val h = kotlin.math.abs(offset.x)
                    val v = kotlin.math.abs(offset.y)
                    LogUtil.logger.debug("SwipeDetector", "[$debugItemName] touchSlop检测  h=${h}px  v=${v}px")
                    // Both tests must pass, for example h 10 and v 12 gives 10 > 8.4 and 10 > 8,
                    // so the change is consumed and awaitTouchSlopOrCancellation returns it;
                    // otherwise it keeps waiting and returns null if the pointer lifts or another
                    // handler consumes the change.
                    if (h > v * 0.7f && h > touchSlop) {
                        // 水平拖拽确认 → 拦截事件，阻止其他滚动手势
                        change.consume()
                        LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 判定为水平拖拽，开始拦截")
                    } else {
                        // 垂直拖拽或不满足条件 → 不 consume，交给外层处理
                        LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 判定为垂直拖拽或不满足条件，不拦截")
                    }
                }

                if (changeFirst != null) {
                    // ⑤ 水平拖拽开始——单一累计变量
                    // totalDrag（负值 = 向左滑动，正值 = 向右滑动）
                    LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 进入正式拖拽阶段")
                    // Counting restarts at zero, so the slop distance already travelled is
                    // excluded and onDragStart always receives 0.
                    var totalDrag = 0f
                    onDragStart(totalDrag)
                    // drag ends on lift or when the change is consumed elsewhere; its result is
                    // ignored, so onDragEnd runs in both cases.
                    drag(down.id) { change ->
                        val dx = change.positionChange().x
                        totalDrag += dx
                        onDrag(dx, totalDrag)     // ⑥ 回调外部每帧更新
                        change.consume()          // 消耗事件，防止传播
                        LogUtil.logger.verbose("SwipeDetector", "[$debugItemName] 拖拽中  dx=$dx  累计=$totalDrag")
                    }
                    // ⑦ 手指抬起——回调外部执行归位动画
                    LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 拖拽结束  最终偏移=$totalDrag")
                    onDragEnd(totalDrag)
                } else {
                    // 垂直拖拽——等待手指完全松开
                    LogUtil.logger.debug("SwipeDetector", "[$debugItemName] 未达到 touchSlop 或非水平拖拽")
                    // Draining the remaining events until all pointers are up stops the rest of a
                    // vertical gesture from starting a new cycle.
                    if (currentEvent.changes.any { it.pressed }) {
                        var e = awaitPointerEvent()
                        while (e.changes.any { it.pressed }) e = awaitPointerEvent()
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine can stop the loop, while other
                // exceptions are only logged and detection resumes.
                throw e
            } catch (e: Exception) {
                LogUtil.logger.error("SwipeDetector", "[$debugItemName] 手势检测异常: ${e.message}")
            }
        }
    }
}
