/*
 * Writes the visibility flag fixed at construction under a fixed preference key; save is a suspend
 * function, so it must be called from a coroutine.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao

private class UnitStockHelperVisibilitySaver(
    private val userPref: UserPreferenceDao,
    private val visible: Boolean,
) {
    suspend fun save() {
        userPref.setBoolean("sp_key_unit_stock_helper_visible", visible)
    }
}
