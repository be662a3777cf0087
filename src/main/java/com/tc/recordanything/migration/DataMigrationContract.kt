package com.tc.recordanything.migration

/**
 * 数据迁移合约接口
 *
 * 定义数据版本和物品类型映射
 */
interface DataMigrationContract {
    // region 数据版本
    /**
     * 数据版本枚举
     */
    enum class DataVersion {
        /**
         * The order of these constants gives their ordinal; keep it unchanged if ordinals are
         * stored or compared.
         */
        V1,
        V2,
        UNKNOWN
    }
    // endregion

    // region 迁移枚举
    /**
     * 物品类型映射枚举
     *
     * @property typeId 新版本的类型ID
     * @property description 类型描述
     */
    enum class ItemTypeMapping(val typeId: Long, val description: String) {
        /**
         * The typeId values are the type ids of the new version, so changing one changes which
         * type migrated items are given.
         */
        DEFAULT(0, "通用物品"),
        CLOTHING(1, "衣服"),
        ELECTRONICS(2, "电子产品"),
        DISH(3, "菜品")
    }
    // endregion
}
