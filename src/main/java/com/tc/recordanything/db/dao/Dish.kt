/*
 * ORMLite entity for the dish table, describing one dish by its name, description, cooking notes,
 * category, image path, proficiency, favorite flag and price. Text columns whose property names
 * end in Field are private. They are reached through getter/setter pairs that return an empty
 * string for null, while the other columns are plain properties. SinceVersion marks the columns
 * added in database versions 9, 11 and 19.
 */
package com.tc.recordanything.db.dao

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tc.recordanything.db.DatabaseUpgradeUtil
import java.util.Date

/**
 * 菜品实体类
 */
@DatabaseTable(tableName = "dish")
class Dish : BaseDaoBean() {
    // 唯一标识符（自增长）
    @DatabaseField(generatedId = true)
    var id: Int = 0


    /** 菜品名称 */
    @DatabaseField(columnName = "dish_name")
    private var dishNameField: String? = null

    /**
     * Returns the stored name, or an empty string when the column is null.
     */
    fun getDishName(): String {
        return dishNameField ?: ""
    }

    /**
     * Null is stored unchanged, so a later getDishName() still yields an empty string.
     */
    fun setDishName(value: String?) {
        dishNameField = value
    }

    /** 菜品简介 */
    @DatabaseUpgradeUtil.SinceVersion(9)
    @DatabaseField(columnName = "description")
    private var descriptionField: String? = null

    /**
     * Follows the same null-to-empty rule as getDishName.
     */
    fun getDescription(): String {
        return descriptionField ?: ""
    }

    fun setDescription(value: String?) {
        descriptionField = value
    }

    /** 菜品做法描述 */
    @DatabaseUpgradeUtil.SinceVersion(19)
    @DatabaseField(columnName = "cook_desc")
    var cookDesc: String? = null

    /** 菜品唯一ID */
    @DatabaseField(columnName = "dish_id")
    private var dishIdField: String? = null

    /**
     * dish_id is a string identifier kept apart from the generated numeric id; it reads as empty
     * when unset.
     */
    fun getDishId(): String {
        return dishIdField ?: ""
    }

    fun setDishId(value: String?) {
        dishIdField = value
    }

    /** 资源创建时间 */
    @DatabaseField(columnName = "create_time")
    var createTime: Date? = null

    /** 编辑更新时间 */
    @DatabaseField(columnName = "update_time")
    var updateTime: Date? = null

    /**
     * 菜品类型
     */
    @DatabaseField(columnName = "dish_type")
    var dishType: Int = 0

    /**
     * 菜品类别
     */
    @DatabaseUpgradeUtil.SinceVersion(11)
    @DatabaseField(columnName = "dish_category")
    var dishCategory: String? = null

    /**
     * 熟练程度
     */
    @DatabaseField(columnName = "proficiency_level")
    var proficiencyLevel: Int = 0

    /**
     * 菜品图片路径
     */
    @DatabaseField(columnName = "dish_img_path")
    private var dishImgPathField: String? = null

    /**
     * Gives an empty path rather than null, so callers check for emptiness instead of null.
     */
    fun getDishImgPath(): String {
        return dishImgPathField ?: ""
    }

    fun setDishImgPath(value: String?) {
        dishImgPathField = value
    }
    /**
     * 是否喜欢
     */
    @DatabaseField(columnName = "favorite")
    var favorite: Int = 0

    /**
     * Stored as a Double that defaults to 0.0 when never set; marked as added in version 9, the
     * same version as description.
     */
    @DatabaseUpgradeUtil.SinceVersion(9)
    @DatabaseField(columnName = "price")
    var price: Double = 0.0

    /**
     * Reads the backing fields directly, so an unset name prints as dishName='null' rather than
     * the empty string the getter returns.
     */
    override fun toString(): String {
        return "Dish{" +
                "id=" + id +
                ", dishName='" + dishNameField + '\'' +
                ", description='" + descriptionField + '\'' +
                ", cookDesc='" + cookDesc + '\'' +
                ", dishId='" + dishIdField + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", dishType=" + dishType +
                ", dishCategory='" + dishCategory + '\'' +
                ", proficiencyLevel=" + proficiencyLevel +
                ", dishImgPath='" + dishImgPathField + '\'' +
                ", favorite=" + favorite +
                ", price=" + price +
                '}'
    }
}
