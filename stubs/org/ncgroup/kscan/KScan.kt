/*
 * Stand-in for the KScan camera barcode scanner (org.ncgroup.kscan), which is not served here and
 * needs a camera. ScannerView shows an empty camera area and delivers each barcode that the start
 * or a test feeds in through ScannerFeed.feed; with nothing fed it waits, as a camera with no code
 * in front of it would. Only the members the app calls.
 */
package org.ncgroup.kscan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.channels.Channel

enum class BarcodeFormat {
    FORMAT_EAN_13, FORMAT_EAN_8, FORMAT_UPC_A, FORMAT_UPC_E,
    FORMAT_CODE_128, FORMAT_CODE_39, FORMAT_ITF, FORMAT_CODABAR
}

class Barcode(val data: String)

sealed interface BarcodeResult {
    class OnSuccess(val barcode: Barcode) : BarcodeResult
    class OnFailed(val exception: Exception) : BarcodeResult
    data object OnCanceled : BarcodeResult
}

/** Zoom of the stand-in camera, which has none beyond 1x. */
class ScannerState {
    var zoomRatio by mutableFloatStateOf(1f)
        private set
    val maxZoomRatio = 1f

    fun setZoom(ratio: Float) {
        zoomRatio = ratio.coerceIn(1f, maxZoomRatio)
    }
}

/** Barcodes "held in front of the camera", in order. */
object ScannerFeed {
    internal val barcodes = Channel<String>(Channel.UNLIMITED)

    fun feed(barcode: String) {
        barcodes.trySend(barcode)
    }
}

@Composable
fun ScannerView(
    codeTypes: List<BarcodeFormat>,
    showUi: Boolean,
    scannerState: ScannerState,
    result: (BarcodeResult) -> Unit
) {
    Box(Modifier.fillMaxSize().background(Color.Black))
    // codeTypes and showUi are ignored: every fed string is reported, unlike KScan, which reports
    // only the listed formats.
    LaunchedEffect(Unit) {
        for (code in ScannerFeed.barcodes) result(BarcodeResult.OnSuccess(Barcode(code)))
    }
}
