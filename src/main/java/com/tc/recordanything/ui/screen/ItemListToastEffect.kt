/*
 * Shows the ViewModel's pending toast, if any, on the screen's ToastState.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.State
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import com.tc.recordanything.ui.component.common.ToastState

/**
 * ViewModel Toast 事件消费
 * ViewModel-driven Toast consumption
 */
internal fun showVmToast(
    vmToastState: State<ToastState.ToastData?>,
    toastState: ToastState,
    vm: ItemListViewModel
) {
    val toast = vmToastState.value
    if (toast != null) {
        toastState.show(toast.message, toast.type, toast.duration, toast.actionLabel, toast.onAction)
        // Clearing after showing stops the next call from displaying the same toast again.
        vm.clearToast()
    }
}
