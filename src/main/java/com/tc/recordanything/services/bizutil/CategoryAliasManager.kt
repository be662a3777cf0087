/*
 * Keeps one shared table from short IDs to real category IDs; updateAliases replaces the whole
 * table each time.
 */
package com.tc.recordanything.services.bizutil

import com.tc.recordanything.util.log.LogUtil

/**
 * 分类别名映射管理器
 *
 * 将短ID（如 L01/C15）映射到真实分类ID。
 */
object CategoryAliasManager {

    private val aliasMap: MutableMap<String, String> = LinkedHashMap()

    fun updateAliases(aliases: Map<String, String>) {
        aliasMap.clear()
        aliasMap.putAll(aliases)
        LogUtil.logger.debug("IntentAI", "CategoryAliasManager 更新映射: size=${aliasMap.size}")
    }

    fun resolve(categoryId: String?): String? {
        if (categoryId.isNullOrBlank()) return categoryId
        // Unmapped IDs come back unchanged, and null or blank input is returned as given.
        return aliasMap[categoryId] ?: categoryId
    }
}
