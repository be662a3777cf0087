/*
 * Maps a row of the product_category table. A category has a caller-supplied string categoryId, a
 * name, a parentId, a level and a categoryType, plus generated id and timestamp columns. As with
 * Product, null text reads back as "".
 */
package com.tc.recordanything.db.dao

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tc.recordanything.db.DatabaseUpgradeUtil

@DatabaseTable(tableName = "product_category")
class ProductCategory : BaseDaoBean() {
    @DatabaseField(canBeNull = false, columnName = "category_id")
    var categoryId: String? =null
        get() = if (field == null) "" else field
    @DatabaseField(canBeNull = false, columnName = "name")
    var name:String? = null
        get() = if (field == null) "" else field
    @DatabaseField(columnName = "updateTime")
    var updateTime:Long = 0
    @DatabaseField(columnName = "createTime")
    var createTime:Long = 0

    /**
     * parentId is declared non-null in the schema with a column default of "". Its getter likewise
     * turns null into "".
     */
    @DatabaseUpgradeUtil.SinceVersion(10)
    @DatabaseField(canBeNull = false,columnName = "parent_id",defaultValue = "")
    var parentId : String? =null
        get() = if(field==null) "" else field

    /**
     * The column default is 1, whereas a newly constructed object starts at 0.
     */
    @DatabaseUpgradeUtil.SinceVersion(10)
    @DatabaseField(defaultValue = "1",columnName = "level")
    var level : Int = 0

    @DatabaseUpgradeUtil.SinceVersion(10)
    @DatabaseField(defaultValue = "0",columnName = "category_type")
    var categoryType:Int = 0

    /**
     * This is the database-generated integer key, separate from categoryId, which the caller must
     * set and which cannot be null.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    /**
     * Text fields print through their getters, so unset ones appear as ''.
     */
    override fun toString(): String {
        return "ProductCategory{" +
                "id=" + id +
                ", categoryId='" + categoryId + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", parentId='" + parentId + '\''.toString() +
                ", level=" + level +
                ", categoryType=" + categoryType +
                '}'.toString()
    }
}
