/*
 * Shows a barcode scanner inside a scaffold and sends its outcomes to the item-detail view model.
 * Opening the screen logs one usage event. A successful scan logs another event, passes the code
 * on and then hides the dialog. Dismissing the scanner or pressing back only hides the dialog.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.scanbar.BarcodeScannerComponent

@Composable
fun ScannerScreenContent(viewModel: ItemDetailViewModel) {
    // Keyed on Unit, so the open event is logged once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        UsageStatsManager.record("scanner_open")
    }
    SafeTopScaffold(
        title = "扫描条形码",
        showBackIcon = false,
        onBack = { onBackClick(viewModel) }
    ) { paddingValues, _ ->
        ScannerBody(viewModel, paddingValues)
    }
}

private fun onBackClick(model: ItemDetailViewModel) {
    model.hideDialog()
}

@Composable
private fun ScannerBody(model: ItemDetailViewModel, paddingValues: PaddingValues) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentAlignment = Alignment.TopStart
    ) {
        BarcodeScannerComponent(
            isVisible = true,
            onDismiss = { onScannerDismiss(model) },
            onBarcodeScanned = { code -> onBarcodeDetected(model, code) }
        )
    }
}

private fun onScannerDismiss(model: ItemDetailViewModel) {
    model.hideDialog()
}

private fun onBarcodeDetected(model: ItemDetailViewModel, barcode: String) {
    UsageStatsManager.record("scanner_success")
    // The barcode is handed over before hideDialog runs, so the view model receives the code
    // before the dialog is closed.
    model.onBarcodeScanned(barcode)
    model.hideDialog()
}
