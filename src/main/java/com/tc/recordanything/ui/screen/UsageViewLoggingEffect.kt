/*
 * Records one usage_calendar_view event with UsageStatsManager each time it is invoked; the scope
 * is ignored.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.services.UsageStatsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Effect to log UI view
 */
private class UsageViewLoggingEffect {
    suspend fun invoke(scope: CoroutineScope) {
        UsageStatsManager.record("usage_calendar_view")
    }
}
