/*
 * Holds fixed status tables and resolves a category id to its name through ProductCategories.
 */
package app.catalog

abstract class StatusCatalog {
    companion object {
        private val idToGroup: Map<Long, Long> = mapOf(0L to 0L, 1L to 1L, 2L to 1L, 3L to 1L)
        private val statusList: List<Pair<String, Int>> = listOf("全部" to -999999999, "活跃状态" to -100, "待使用" to 0, "使用中" to 3000, "已开封" to 4000, "已丢弃" to -8000, "已用完" to -7000)

        /**
         * Id 0 returns 通用物品 at once; any other id takes the first pair with a matching id, so 2
         * gives 电子产品 and 9 gives 未知类型.
         */
        fun getCategoryName(v: Long): String {
            if (v == 0L) {
                return "通用物品"
            }
            
            return ProductCategories.getNameToIdList().firstOrNull { it.second == v }?.first ?: "未知类型"
        }

        fun getIdToGroup(): Map<Long, Long> {
            return idToGroup
        }

        fun getStatusList(): List<Pair<String, Int>> {
            return statusList
        }
    }
}
