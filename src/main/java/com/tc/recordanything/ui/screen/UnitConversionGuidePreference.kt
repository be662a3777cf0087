/*
 * Marks the unit conversion guide as shown by storing true under a fixed preference key.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao

internal suspend fun saveUnitConversionGuideShown(userPref: UserPreferenceDao) {
    userPref.setBoolean("sp_key_unit_conversion_guide_shown", true)
}
