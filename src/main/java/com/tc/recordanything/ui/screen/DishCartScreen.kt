/*
 * A Voyager screen model, DishCartViewModel, supplies the cart lines, the totals and the flags as
 * a state flow. The buttons call its quantity, remove and placeOrder methods, and the screen
 * renders only what that state holds. A successful order reports its id through a callback, which
 * is stored in receiptOrderId. While that id is set, a DishOrderReceiptViewModel created for it
 * loads the receipt, and the dialog shows it until 完成 or dismissal clears the id.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.presenter.viewmodel.DishCartViewModel
import com.tc.recordanything.presenter.viewmodel.DishOrderReceiptUiState
import com.tc.recordanything.presenter.viewmodel.DishOrderReceiptViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.util.NumberFormatUtils

/**
 * 点餐车: the dishes picked on the dish tab with unit price, quantity and subtotal. Quantities can
 * be changed and lines removed; 下单并记录 stores the order (with a usage record per dish), empties
 * the cart and shows the receipt of the new order.
 */
class DishCartScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // rememberScreenModel ties the model to this screen's entry in the navigator, so it
        // outlives recompositions of this content.
        val viewModel = rememberScreenModel { DishCartViewModel() }
        val uiState by viewModel.uiState.collectAsState()
        // Id of the order just placed; its receipt is shown while set.
        var receiptOrderId by remember { mutableStateOf<String?>(null) }

        SafeTopScaffold(title = "点餐", onBack = { navigator.pop() }) { innerPadding, toastState ->
            LaunchedEffect(uiState.errorMessage) {
                uiState.errorMessage?.let { toastState.show(it, ToastState.ToastType.ERROR) }
            }
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    when {
                        // Loading is checked first, so while loading only the spinner shows, even
                        // for an empty cart.
                        uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = AppColors.primary)
                        uiState.lines.isEmpty() -> Text(
                            "点餐列表为空，去随机选菜添加吧",
                            modifier = Modifier.align(Alignment.Center),
                            color = AppColors.textSecondary
                        )
                        else -> LazyColumn(
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The stable key keeps each row's identity when lines are removed or
                            // their quantities change. The view model calls themselves use
                            // cart_item_id.
                            items(uiState.lines, key = { it.cartItem.id }) { line ->
                                val cartItemId = line.cartItem.cart_item_id
                                Card(
                                    colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                                ) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Column(modifier = Modifier.weight(1f)) {
                                            // A line whose item is null still renders, under a
                                            // fallback name.
                                            Text(line.item?.name ?: "未知菜品", fontWeight = FontWeight.SemiBold, color = AppColors.textPrimary)
                                            Text(
                                                "单价 ${NumberFormatUtils.formatMoney(line.unitPrice)}  小计 ${NumberFormatUtils.formatMoney(line.subtotal)}",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = AppColors.textSecondary
                                            )
                                        }
                                        // What happens at quantity 1 is decided by the view model.
                                        // The row only forwards the id.
                                        TextButton(onClick = { viewModel.decreaseQuantity(cartItemId) }) { Text("−") }
                                        Text(line.quantity.toString(), fontWeight = FontWeight.Bold)
                                        IconButton(onClick = { viewModel.increaseQuantity(cartItemId) }) {
                                            Icon(Icons.Filled.Add, "加一份", tint = AppColors.primary)
                                        }
                                        IconButton(onClick = { viewModel.removeItem(cartItemId) }) {
                                            Icon(Icons.Filled.Delete, "删除", tint = AppColors.textSecondary)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The bottom bar stays under the list because the Box above takes all the
                // remaining height with weight(1f).
                Surface(color = AppColors.cardBackground, shadowElevation = 8.dp) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The totals come ready-made from the state and are not summed from the
                        // lines here.
                        Text(
                            "共${uiState.totalQuantity}份  合计 ${NumberFormatUtils.formatMoney(uiState.totalAmount)}",
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                            color = AppColors.textPrimary
                        )
                        // Enablement comes from canPlaceOrder, and the label changes while
                        // isPlacingOrder is set. Failures from the call are shown as error toasts.
                        Button(
                            onClick = {
                                viewModel.placeOrder(
                                    onSuccess = { orderId -> receiptOrderId = orderId },
                                    onError = { message -> toastState.show(message, ToastState.ToastType.ERROR) }
                                )
                            },
                            enabled = uiState.canPlaceOrder,
                            colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
                        ) { Text(if (uiState.isPlacingOrder) "下单中…" else "下单并记录") }
                    }
                }
            }
        }

        // The dialog is composed outside the scaffold. It exists only while an order id is set.
        receiptOrderId?.let { orderId ->
            val receiptModel = rememberScreenModel(tag = orderId) { DishOrderReceiptViewModel(orderId) }
            val receipt by receiptModel.uiState.collectAsState()
            // Clearing the id removes the dialog from the composition.
            DishOrderReceiptDialog(receipt, onDone = { receiptOrderId = null })
        }
    }
}

/** 成交单 of one placed order: every dish with quantity and subtotal, then the totals. */
@Composable
private fun DishOrderReceiptDialog(receipt: DishOrderReceiptUiState, onDone: () -> Unit) {
    // Tapping outside the dialog also calls onDone, just like the 完成 button.
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = { TextButton(onClick = onDone) { Text("完成") } },
        title = { Text("下单成功") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Loading is checked first, then the error message, and only then are the receipt
                // lines and totals drawn.
                when {
                    receipt.isLoading -> CircularProgressIndicator(color = AppColors.primary)
                    receipt.errorMessage != null -> Text(receipt.errorMessage, color = AppColors.errorRed)
                    else -> {
                        // createdAt is shown exactly as the receipt state holds it.
                        Text("下单时间 ${receipt.createdAt}", style = MaterialTheme.typography.bodySmall, color = AppColors.textSecondary)
                        receipt.items.forEach { line ->
                            Row(modifier = Modifier.fillMaxWidth()) {
                                Text("${line.name} ×${line.quantity}", modifier = Modifier.weight(1f))
                                Text(NumberFormatUtils.formatMoney(line.subtotal))
                            }
                        }
                        // The divider separates the per-dish lines from the totals row underneath.
                        HorizontalDivider(color = AppColors.divider)
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text("共${receipt.totalQuantity}份", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            Text(NumberFormatUtils.formatMoney(receipt.totalAmount), fontWeight = FontWeight.SemiBold, color = AppColors.primary)
                        }
                    }
                }
            }
        }
    )
}
