package com.tc.recordanything.ui.component.listitem

import product.Item
import product.UsageRecord

/**
 * Whether the list's usage dialog is shown, for which item, and the record being edited (null
 * when a new usage is entered). The default value means "closed".
 */
data class UsageDialogState(
    val isVisible: Boolean = false,
    val item: Item? = null,
    val usageRecord: UsageRecord? = null
)
