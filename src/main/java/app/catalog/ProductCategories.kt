/*
 * Holds the category name and id pairs as two fixed lists, one for each lookup direction, with the
 * same four entries in the same order.
 */
package app.catalog

abstract class ProductCategories {
    companion object {
        private val nameToIdList: List<Pair<String, Long>> = listOf("通用物品" to 0L, "电子产品" to 2L, "衣服" to 1L, "菜品" to 3L)
        private val idToNameList: List<Pair<Long, String>> = listOf(0L to "通用物品", 2L to "电子产品", 1L to "衣服", 3L to "菜品")

        fun getNameToIdList(): List<Pair<String, Long>> {
            return nameToIdList
        }

        fun getIdToNameList(): List<Pair<Long, String>> {
            return idToNameList
        }
    }
}
