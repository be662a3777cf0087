/*
 * Keeps app settings and one-time flags in a key-value store, where every getter and setter is a
 * suspend call into a single lazily created UserPreferenceDao. Keys are either fixed strings or a
 * prefix plus a dimension ID, so each dimension keeps its own paths, search terms and history. A
 * key that was never written falls back to a default: false for most flags, true for auto backup,
 * 0L for timestamps, and null or an empty list for strings. Lists are kept as one string: paths
 * joined with commas, while recent categories and search history are joined with pipes, newest
 * first and capped at MAX_ITEMS.
 */
package com.tc.recordanything.presenter.viewmodel

import com.tc.recordanything.util.log.LogUtil

/**
 * 应用偏好设置管理器
 *
 * 键值统一通过 [UserPreferenceDao] 读写，对调用方透明。
 */
object AppPreferences {

    /**
     * Built on first use of any accessor rather than when the object loads, and then shared by all
     * of them.
     */
    private val dao by lazy { UserPreferenceDao() }

    /**
     * Caps both the recent category list and the search history; after the new entry is put at the
     * front, anything past the tenth is dropped when written.
     */
    private const val MAX_ITEMS = 10

    // ==================== 属性模板初始化 ====================

    suspend fun isAttributeTemplatesInitialized(): Boolean =
        dao.getBoolean("attribute_templates_initialized") ?: false

    /**
     * Setters for flags like this one write the value as given, so passing false resets the flag
     * and the matching getter reports false again.
     */
    suspend fun setAttributeTemplatesInitialized(value: Boolean) {
        dao.setBoolean("attribute_templates_initialized", value)
        LogUtil.d("AppPreferences", "属性模板初始化标记设置为: $value")
    }

    // ==================== 旧版本数据迁移标记 ====================

    suspend fun isOrmLiteMigrationCompleted(): Boolean =
        dao.getBoolean("key_is_ormlite_migration_completed") ?: false

    suspend fun setOrmLiteMigrationCompleted(value: Boolean) {
        dao.setBoolean("key_is_ormlite_migration_completed", value)
        LogUtil.d("AppPreferences", "旧版本数据迁移完成设置为: $value")
    }

    // ==================== 分类归属类型纠正标记 ====================

    suspend fun isCategoryOwnerTypeCorrected(): Boolean =
        dao.getBoolean("category_owner_type_corrected") ?: false

    suspend fun setCategoryOwnerTypeCorrected(value: Boolean) {
        dao.setBoolean("category_owner_type_corrected", value)
        LogUtil.d("AppPreferences", "分类纠正标记设置为: $value")
    }

    // ==================== 菜品 use_record_type 更新标记 ====================

    suspend fun isDishUseRecordTypeUpdated(): Boolean =
        dao.getBoolean("dish_use_record_type_updated") ?: false

    suspend fun setDishUseRecordTypeUpdated(value: Boolean) {
        dao.setBoolean("dish_use_record_type_updated", value)
        LogUtil.d("AppPreferences", "菜品类型 use_record_type 更新标记设置为: $value")
    }

    // ==================== 分类弹框最后一次路径记忆 ====================

    private fun dialogLastPathKey(dimensionId: Long) = "category_dialog_last_path_$dimensionId"

    /**
     * Gives null only when the key was never written; an empty path is stored as "" and reads back
     * as an empty list. Example: stored "a, b,,c" reads as [a, b, c], and a segment that itself
     * contains a comma comes back as two segments.
     */
    suspend fun getDialogLastPath(dimensionId: Long): List<String>? =
        dao.getString(dialogLastPathKey(dimensionId))?.let { parseCommaList(it) }

    suspend fun setDialogLastPath(dimensionId: Long, path: List<String>) {
        // Segments are written untrimmed; surrounding spaces are removed only when read.
        dao.setString(dialogLastPathKey(dimensionId), joinCommaList(path))
    }

    // ==================== 分类弹框最后一次搜索词记忆 ====================

    private fun dialogLastSearchKey(dimensionId: Long) = "category_dialog_last_search_$dimensionId"

    /**
     * Returned raw with no parsing; null only if nothing was ever stored for this dimension.
     */
    suspend fun getDialogLastSearch(dimensionId: Long): String? =
        dao.getString(dialogLastSearchKey(dimensionId))

    suspend fun setDialogLastSearch(dimensionId: Long, query: String) {
        dao.setString(dialogLastSearchKey(dimensionId), query)
    }

    // ==================== 管理界面浏览路径记忆 ====================

    private fun managementBrowsingPathKey(dimensionId: Long) = "category_mgmt_browsing_path_$dimensionId"

    /**
     * Uses the same comma encoding as the dialog path but its own key, so the dialog and the
     * management screen remember their positions separately.
     */
    suspend fun getManagementBrowsingPath(dimensionId: Long): List<String>? =
        dao.getString(managementBrowsingPathKey(dimensionId))?.let { parseCommaList(it) }

    suspend fun setManagementBrowsingPath(dimensionId: Long, path: List<String>) {
        dao.setString(managementBrowsingPathKey(dimensionId), joinCommaList(path))
    }

    // ==================== 最近使用的分类 ====================

    /** 获取最近使用的分类列表（按使用时间倒序）*/
    suspend fun getRecentCategories(dimensionId: Long): List<String> =
        dao.getString("recent_categories_$dimensionId")?.split("|")?.filter { it.isNotBlank() } ?: emptyList()

    /**
     * 记录一次分类选择，将 [path] 置顶加入最近使用列表（去重，最多 [MAX_ITEMS] 条）
     *
     * @param dimensionId 维度 ID
     * @param path 分类路径
     */
    suspend fun addRecentCategory(dimensionId: Long, path: String) {
        // Example: stored "B|A|C", path "A" gives [B, A, C], then [B, C], then [A, B, C]. With ten
        // stored entries and a new path the list briefly holds eleven and the oldest is cut.
        val list = getRecentCategories(dimensionId).toMutableList()
        // Removes only the first match; lists written by this method hold no duplicates, so one
        // removal is enough.
        list.remove(path) // 去重，移除已存在的相同路径
        list.add(0, path) // 置顶
        LogUtil.d("AppPreferences", "addRecentCategory: $list")
        // A path containing "|" would be read back as separate entries, and blank entries are
        // dropped on read.
        dao.setString("recent_categories_$dimensionId", list.take(MAX_ITEMS).joinToString("|"))
    }

    // ==================== 搜索历史 ====================

    /** 获取搜索历史关键词列表（按搜索时间倒序）*/
    suspend fun getSearchHistory(dimensionId: Long): List<String> =
        dao.getString("search_history_$dimensionId")?.split("|")?.filter { it.isNotBlank() } ?: emptyList()

    /** 添加搜索关键词到历史记录（去重，最多 [MAX_ITEMS] 条） */
    suspend fun addSearchHistory(dimensionId: Long, keyword: String) {
        // Same front-insert and cap as addRecentCategory; a blank keyword is written but filtered
        // out by getSearchHistory.
        val list = getSearchHistory(dimensionId).toMutableList()
        list.remove(keyword) // 去重
        list.add(0, keyword) // 置顶
        dao.setString("search_history_$dimensionId", list.take(MAX_ITEMS).joinToString("|"))
    }

    // ==================== 辅助方法 ====================

    /** 解析逗号分隔字符串为列表 */
    private fun parseCommaList(value: String): List<String> =
        value.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /** 列表合并为逗号分隔字符串 */
    private fun joinCommaList(list: List<String>): String = list.joinToString(",")

    // ==================== 自动备份配置 ====================

    private const val KEY_AUTO_BACKUP_ENABLED = "auto_backup_enabled"
    private const val KEY_LAST_AUTO_BACKUP_TIME = "last_auto_backup_time"

    /**
     * Unlike the other flags this defaults to true, so auto backup counts as on until it is
     * explicitly turned off.
     */
    suspend fun isAutoBackupEnabled(): Boolean =
        dao.getBoolean(KEY_AUTO_BACKUP_ENABLED) ?: true

    suspend fun setAutoBackupEnabled(value: Boolean) {
        dao.setBoolean(KEY_AUTO_BACKUP_ENABLED, value)
        LogUtil.d("AppPreferences", "自动备份开关设置为: $value")
    }

    /**
     * 0L means no backup time has been recorded.
     */
    suspend fun getLastAutoBackupTime(): Long =
        dao.getLong(KEY_LAST_AUTO_BACKUP_TIME) ?: 0L

    suspend fun setLastAutoBackupTime(time: Long) {
        dao.setLong(KEY_LAST_AUTO_BACKUP_TIME, time)
        LogUtil.d("AppPreferences", "记录自动备份时间: $time")
    }

    // ==================== 补货提醒Dialog配置 ====================

    private const val KEY_LAST_RESTOCK_ALERT_TIME = "last_restock_alert_time"

    /**
     * 0L means the restock alert has never been recorded as shown.
     */
    suspend fun getLastRestockAlertTime(): Long =
        dao.getLong(KEY_LAST_RESTOCK_ALERT_TIME) ?: 0L

    suspend fun setLastRestockAlertTime(time: Long) {
        dao.setLong(KEY_LAST_RESTOCK_ALERT_TIME, time)
        LogUtil.d("AppPreferences", "记录补货提醒弹框时间: $time")
    }

    // ==================== 提醒配置 ====================
    private const val KEY_IS_AUTO_REMINDER_ENABLED = "auto_reminder_enabled"
    private const val KEY_LAST_REMINDER_HINT_TIME = "sp_key_item_list_reminder_hint_time"
    private const val KEY_LAST_AUTO_REMINDER_TIME = "last_auto_reminder_time"

    suspend fun getLastReminderHintTime(): Long =
        dao.getLong(KEY_LAST_REMINDER_HINT_TIME) ?: 0L

    suspend fun setLastReminderHintTime(time: Long) {
        dao.setLong(KEY_LAST_REMINDER_HINT_TIME, time)
        LogUtil.d("AppPreferences", "设置上次提醒引导时间: $time")
    }

    /**
     * Defaults to false, the opposite of the auto backup switch.
     */
    suspend fun isAutoReminderEnabled(): Boolean =
        dao.getBoolean(KEY_IS_AUTO_REMINDER_ENABLED) ?: false


    suspend fun setAutoReminderEnabled(value: Boolean) {
        dao.setBoolean(KEY_IS_AUTO_REMINDER_ENABLED, value)
        LogUtil.d("AppPreferences", "自动提醒开关设置为: $value")
    }

    suspend fun getLastAutoReminderTime(): Long =
        dao.getLong(KEY_LAST_AUTO_REMINDER_TIME) ?: 0L

    suspend fun setLastAutoReminderTime(time: Long) {
        dao.setLong(KEY_LAST_AUTO_REMINDER_TIME, time)
        LogUtil.d("AppPreferences", "设置上次自动提醒时间: $time")
    }

    // ==================== 首页概览模式 ====================

    private const val KEY_HOME_OVERVIEW_MODE = "sp_key_home_overview_mode"

    /**
     * Null when no mode was ever saved; the stored string is not checked against any set of modes.
     */
    suspend fun getHomeOverviewMode(): String? =
        dao.getString(KEY_HOME_OVERVIEW_MODE)

    suspend fun setHomeOverviewMode(mode: String) {
        dao.setString(KEY_HOME_OVERVIEW_MODE, mode)
        LogUtil.d("AppPreferences", "首页概览模式设置为: $mode")
    }
}
