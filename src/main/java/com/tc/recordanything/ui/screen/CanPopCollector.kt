/*
 * Flow collector that only logs each emitted canPop value under the ItemDetailScreen tag and
 * changes no state.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.FlowCollector

private object CanPopCollector : FlowCollector<Boolean> {
    override suspend fun emit(`value`: Boolean) {
        logCanPopState(`value`)
    }

    suspend fun logCanPopState(canPop: Boolean) {
        LogUtil.logger.log("ItemDetailScreen", "canPop状态变化: $canPop")
    }
}
