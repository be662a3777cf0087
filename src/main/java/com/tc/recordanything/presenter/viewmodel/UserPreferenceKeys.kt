package com.tc.recordanything.presenter.viewmodel

/**
 * UserPreference keys shared between screens.
 */
object UserPreferenceKeys {
    /** 首页版本更新弹窗不再提示 */
    const val DisableHomeUpdateDialog = "sp_key_disable_home_update_dialog"
}
