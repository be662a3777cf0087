/*
 * Closes the current screen only after an operation succeeds. On failure nothing happens and the
 * screen stays open.
 */
package com.tc.recordanything.ui.screen

import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay

internal suspend fun closeAfterResult(
    isSuccess: Boolean,
    operationResult: OperationResult?,
    navigator: Navigator
) {
    if (isSuccess) {
        LogUtil.log("Product", "operationResult:${operationResult}")
        // The screen stays on display for two seconds before it is popped.
        delay(2000)
        navigator.pop()
    }
}
