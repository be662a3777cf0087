/*
 * Fetches promotions for a user and target types from SupabaseManager, then keeps only those whose
 * version range includes the app's version code and that local preference flags do not hide. Each
 * promotion has its own preference keys: a closed flag hides it permanently, a clicked flag hides
 * ONCE promotions, and a stored show date hides DAILY promotions for the rest of that day. Callers
 * record this state through onPromotionClicked, onPromotionClosed and markShownIfDaily, and
 * getValidPromotions reads it back on later calls.
 */
package com.tc.recordanything.services

import com.tc.recordanything.platform.Platform
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.model.AppPromotion
import com.tc.recordanything.util.log.LogUtil
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 从服务端拉取活动，并按版本号与本地状态过滤
 */
object PromotionManager {
    private val preferenceDao = UserPreferenceDao()
    /**
     * Formats the local calendar date in the device's default time zone; DAILY checks compare this
     * string for equality, so a time zone change can move when a promotion reappears.
     */
    private fun todayDate(): String =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()


    /**
     * 核心入口：拿拉取的数据进行过滤
     */
    suspend fun getValidPromotions(
        userId: String?,
        targetTypes: List<String> = listOf("HOME_MODAL")
    ): List<AppPromotion> {

        val raw = SupabaseManager.getInstance()
            .queryPromotions(userId, targetTypes)

        if (raw.isEmpty()) return emptyList()

        val currentVersionCode = Platform.getVersionCode()
        // Both version bounds are inclusive: with min 10 and max 20, version 20 passes but 21 is
        // dropped.
        return  raw.filter { op ->
            currentVersionCode in op.min_version_code..op.max_version_code &&
                    !isFilteredByLocalState(op)
                }

    }

    private suspend fun isFilteredByLocalState(op: AppPromotion): Boolean {
        val closedKey = "sp_key_promo_closed_${op.id}"
        // A key that was never set is not treated as closed, because only an explicit true
        // matches.
        val isClosed =  preferenceDao.getBoolean(closedKey)
        if (isClosed == true) return true

        // Unknown limit types fall through to false, so they behave like ALWAYS.
        return when (op.show_limit_type) {
            "ONCE" -> {
                val clickedKey = "sp_key_promo_clicked_${op.id}"
                 preferenceDao.getBoolean(clickedKey) == true
            }

            "DAILY" -> {
                val showDateKey = "sp_key_promo_show_date_${op.id}"
                 // Hides the promotion only if the stored date equals today; a missing or older
                 // date lets it show again.
                 preferenceDao.getString(showDateKey) == todayDate()
            }
            "ALWAYS" -> false
            else -> false
        }
    }

    /** 本app中 点击需要保存的key value */
    suspend fun onPromotionClicked(p: AppPromotion) {
        preferenceDao.setBoolean("sp_key_promo_clicked_${p.id}", true)
        // Also stores today's date, so a clicked DAILY promotion stays hidden until the date
        // changes.
        saveShowDate(p)
    }

    /** 本app中 关闭需要保存的key value */
    suspend fun onPromotionClosed(p: AppPromotion) {
        preferenceDao.setBoolean("sp_key_promo_closed_${p.id}", true)
        LogUtil.info("PromotionManager", "Promotion ${p.id} closed forever.")
    }

    /** 每日限制的活动：记录今天已显示 */
    suspend fun markShownIfDaily(p: AppPromotion) {
        if (p.show_limit_type == "DAILY") {
            saveShowDate(p)
        }
    }

    private suspend fun saveShowDate(p: AppPromotion) {
        preferenceDao.setString("sp_key_promo_show_date_${p.id}", todayDate())
    }
}
