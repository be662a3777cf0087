/*
 * Stores true under the fixed input-quantity preference key; nothing here ever clears it.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao

internal suspend fun saveInputQuantityFlag(userPref: UserPreferenceDao) {
    userPref.setBoolean("sp_key_input_quantity", true)
}
