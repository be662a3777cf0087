/*
 * Shows a full-screen barcode scanner: a kscan camera view fills a black box, and a zoom slider, a
 * scan frame with a moving line and a hint text are drawn over it. The camera view and the zoom
 * slider share one remembered ScannerState, and the slider passes each new value to setZoom on
 * that state. A successful scan hands the data to onBarcodeScanned and then calls onDismiss. A
 * cancel only calls onDismiss, and a failure stays on screen as red text. The scan line moves
 * because a coroutine loop keeps stepping a remembered offset.
 */
package com.tc.recordanything.ui.component.common.scanbar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.util.NumberFormatUtils
import kotlinx.coroutines.delay
import org.ncgroup.kscan.BarcodeFormat
import org.ncgroup.kscan.BarcodeResult
import org.ncgroup.kscan.ScannerState
import org.ncgroup.kscan.ScannerView

/**
 * 条码扫描组件
 *
 * @param isVisible 是否显示扫描组件
 * @param onDismiss 扫描组件消失回调
 * @param onBarcodeScanned 扫描成功回调
 */
@Composable
fun BarcodeScannerComponent(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onBarcodeScanned: (String) -> Unit
) {
    // 创建扫描器状态
    val scannerState = remember { ScannerState() }
    // Holds the status text shown to the user. It is created above the visibility check, so it
    // keeps its value when isVisible turns false and true again while this composable stays in the
    // tree.
    val cameraStatus = remember { mutableStateOf("初始化中...") }

    // When not visible, nothing is emitted. The camera view and the initialization effect then
    // leave composition, and LaunchedEffect cancels its coroutine.
    if (isVisible) {
        // Box children are drawn in order, so the camera view is at the bottom. The zoom controls,
        // scan frame and status text are stacked on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // 相机扫描视图
            ScannerView(
                codeTypes = getBarcodeFormats(),
                showUi = false,
                scannerState = scannerState,
                result = { result ->
                    when (result) {
                        is BarcodeResult.OnSuccess -> {
                            // 扫码成功
                            cameraStatus.value = "扫描成功"
                            // The data is delivered before onDismiss, so the caller already has
                            // the value when it hides the scanner.
                            onBarcodeScanned(result.barcode.data)
                            // The component closes itself after the first success. The caller is
                            // expected to set isVisible to false in onDismiss.
                            onDismiss()
                        }

                        is BarcodeResult.OnFailed -> {
                            // 扫码失败
                            cameraStatus.value = "扫描失败: ${result.exception.message}"
                            // Failure is also printed to standard output. The scanner stays open
                            // so the user can try again.
                            println("扫描失败: ${result.exception.message}")
                        }

                        // OnCanceled is matched by equality rather than with is, because the
                        // branch compares against a single value and not a type.
                        BarcodeResult.OnCanceled -> {
                            // 用户取消扫码
                            cameraStatus.value = "扫描取消"
                            // Cancel closes the scanner without calling onBarcodeScanned.
                            onDismiss()
                        }
                    }
                }
            )

            // 自定义控件覆盖在相机视图上方
            CustomScannerControls(
                scannerState = scannerState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 80.dp)
            )

            // 扫描框指示器
            ScanningFrameIndicator(
                modifier = Modifier.align(Alignment.Center)
            )

            // Only status text containing 失败 or 错误 is shown. The failure branch always prefixes
            // 失败, so failures appear, while the initial, ready and success texts stay hidden.
            if (cameraStatus.value.contains("失败") || cameraStatus.value.contains("错误")) {
                Text(
                    text = cameraStatus.value,
                    color = Color.Red,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(16.dp)
                )
            }
        }

        // 初始化状态
        LaunchedEffect(scannerState) {
            // The effect is keyed on the remembered scannerState, so it runs once each time the
            // visible branch enters composition. After one second it replaces whatever status is
            // held at that moment, including a failure text.
            delay(1000)
            cameraStatus.value = "相机就绪"
        }
    }
}

/**
 * 紧凑版缩放控件
 */
@Composable
fun CompactZoomControl(
    scannerState: ScannerState,
    modifier: Modifier = Modifier
) {
    // Reads zoomRatio and maxZoomRatio straight from the shared state. The slider range
    // 1f..maxZoomRatio needs maxZoomRatio above 1, which CustomScannerControls checks before
    // calling.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 缩放标签和值
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "缩放",
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                fontSize = 12.sp
            )
            // Passes the ratio as a Double with 1 as the second argument to the formatter and
            // appends an x suffix for the zoom readout.
            Text(
                text = "${NumberFormatUtils.formatDecimal(scannerState.zoomRatio.toDouble(), 1)}x",
                color = AppColors.swatch24,
                style = MaterialTheme.typography.labelMedium,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // 缩放滑块
        Slider(
            value = scannerState.zoomRatio,
            onValueChange = { scannerState.setZoom(it) },
            modifier = Modifier.width(200.dp),
            valueRange = 1f..scannerState.maxZoomRatio,
            steps = 0,
            colors = SliderDefaults.colors(
                thumbColor = AppColors.swatch24,
                activeTrackColor = AppColors.swatch24,
                inactiveTrackColor = Color.White.copy(alpha = 0.3f)
            )
        )
    }
}

/**
 * 自定义扫描器控件
 */
@Composable
fun CustomScannerControls(
    scannerState: ScannerState,
    modifier: Modifier = Modifier
) {
    // 只在有缩放能力时显示缩放控件
    if (scannerState.maxZoomRatio > 1f) {
        // Shown only when the camera reports a maximum zoom above 1. A camera with no zoom gets no
        // slider, and the slider range can never collapse to 1f..1f or invert.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // 紧凑版缩放控件
            CompactZoomControl(
                scannerState = scannerState,
                modifier = Modifier
                    .background(
                        Color.Black.copy(alpha = 0.6f),
                        shape = MaterialTheme.shapes.medium
                    )
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            )
        }
    }
}

/**
 * 扫描框四个角标记
 */
@Composable
fun ScanningFrameCorners() {
    // fillMaxSize fixes the constraints to the parent's size first, so the later size(20.dp) is
    // held within them. The container therefore takes the full frame size, letting the corners sit
    // at its four edges.
    Box(modifier = Modifier
        .fillMaxSize()
        .size(20.dp)) {
        // 左上角
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(20.dp)
        ) {
            // Each corner is a 20dp box holding two 2dp bars. One spans the width along an edge
            // and one spans the height, forming an L in the accent colour.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .align(Alignment.TopStart)
                    .background(AppColors.swatch24)
            )
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .align(Alignment.TopStart)
                    .background(AppColors.swatch24)
            )
        }

        // 右上角
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(20.dp)
        ) {
            // Aligning both bars to TopEnd puts the L along the top and right edges of this corner
            // box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .align(Alignment.TopEnd)
                    .background(AppColors.swatch24)
            )
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .align(Alignment.TopEnd)
                    .background(AppColors.swatch24)
            )
        }

        // 左下角
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .size(20.dp)
        ) {
            // Aligning both bars to BottomStart puts the L along the bottom and left edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .align(Alignment.BottomStart)
                    .background(AppColors.swatch24)
            )
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .align(Alignment.BottomStart)
                    .background(AppColors.swatch24)
            )
        }

        // 右下角
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(20.dp)
        ) {
            // Aligning both bars to BottomEnd puts the L along the bottom and right edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .align(Alignment.BottomEnd)
                    .background(AppColors.swatch24)
            )
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .align(Alignment.BottomEnd)
                    .background(AppColors.swatch24)
            )
        }
    }
}

/**
 * 扫描框指示器
 * 显示扫描区域和动画效果
 */
@Composable
fun ScanningFrameIndicator(
    modifier: Modifier = Modifier
) {
    // Fixes the scan area at 280 by 180dp. The scan line, the corner marks and the hint text are
    // all sized and placed relative to this box. The hint sits inside the frame at its bottom
    // edge.
    Box(
        modifier = modifier.size(width = 280.dp, height = 180.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 扫描框边框（透明）
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    BorderStroke(1.dp, Color.Transparent),
                    shape = MaterialTheme.shapes.medium
                )
        )

        // 扫描线动画
        ScanningLineAnimation()

        // 扫描框四个角标记
        ScanningFrameCorners()

        // 扫描框说明文字
        Text(
            text = "将条形码放入框内自动扫描",
            color = Color.White,
            style = MaterialTheme.typography.bodySmall,
            fontSize = 12.sp,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(top = 8.dp)
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 12.dp, vertical = 6.dp)
        )
    }
}

/**
 * 扫描线动画
 * 在扫描框内创建移动的扫描线效果
 */
@Composable
fun ScanningLineAnimation() {
    // Fraction of the sweep from 0 to about 1, which the graphics layers below multiply by 170dp.
    val offset = remember { mutableStateOf(0f) }

    // 动画循环
    LaunchedEffect(Unit) {
        // Loops forever until the composable leaves composition. At that point LaunchedEffect
        // cancels the coroutine at its next delay.
        while (true) {
            offset.value = 0f
            // Each sweep takes 100 steps of 0.01 with 25ms pauses, about 2.5 seconds from top to
            // bottom, before the offset resets to 0 and the line jumps back up.
            repeat(100) {
                offset.value += 0.01f
                delay(25)
            }
        }
    }

    // The 1dp padding insets the line from the frame edges. The inner area is 178dp tall, so the
    // 170dp sweep ends just above the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(1.dp)
    ) {
        // 上下渐变扫描线
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .align(Alignment.TopStart)
                .graphicsLayer {
                    translationY = offset.value * 170.dp.toPx()
                }
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            AppColors.swatch24,
                            AppColors.swatch24.copy(alpha = 0.8f),
                            Color.Transparent
                        ),
                        startY = 0f,
                        endY = 10f
                    )
                )
        )

        // 中心扫描点
        Box(
            modifier = Modifier
                .size(4.dp)
                .align(Alignment.TopStart)
                .graphicsLayer {
                    // Shifting the 4dp dot up by 2dp, half its size, centres it on the top edge of
                    // the 2dp line as both move together.
                    translationY = offset.value * 170.dp.toPx() - 2.dp.toPx()
                }
                .background(
                    color = AppColors.swatch24,
                    shape = MaterialTheme.shapes.small
                )
        )
    }
}

/**
 * 获取支持的条码格式
 */
private fun getBarcodeFormats(): List<BarcodeFormat> = listOf(
    // 常用的商品条码格式
    BarcodeFormat.FORMAT_EAN_13,      // 国际商品条码
    BarcodeFormat.FORMAT_EAN_8,       // 缩短版国际商品条码
    BarcodeFormat.FORMAT_UPC_A,       // 美国/加拿大商品条码
    BarcodeFormat.FORMAT_UPC_E,       // 缩短版UPC
    BarcodeFormat.FORMAT_CODE_128,    // 通用字母数字条码
    BarcodeFormat.FORMAT_CODE_39,     // 工业标准条码
    BarcodeFormat.FORMAT_ITF,         // 交错二五码
    BarcodeFormat.FORMAT_CODABAR,     // 库德巴码
)
