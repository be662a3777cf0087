/*
 * Maps one row of the products table to a Kotlin object through ORMLite annotations. The object
 * holds a stored item's name, barcode, category and location references, several dates,
 * quantities, price and status. Nullable text fields read back as an empty string when unset,
 * while date fields stay nullable. Objects are built empty for ORMLite or through the long
 * constructor, and are then read and written using the column name declared on each field.
 */
package com.tc.recordanything.db.dao

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tc.recordanything.db.DatabaseUpgradeUtil
import java.util.Date

/**
 * Column names are set per field, so renaming a Kotlin property leaves its column unchanged, but
 * changing a columnName points the field at a different column.
 */
@DatabaseTable(tableName = "products")
class Product : BaseDaoBean {
    /**
     * The database generates this key on insert. A new object holds 0 until ORMLite creates the
     * row and writes the generated value back.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    //商品名称
    @DatabaseField(canBeNull = false, columnName = "product_name")
    var productName: String? = null
        get() = if (field == null) "" else field
    //条形码
    @DatabaseField(canBeNull = false, columnName = "bar_code")
    var barCode: String? = null
        get() = if (field == null) "" else field
    //条形码图片url
    @DatabaseField(columnName = "bar_code_img_url")
    var barCodeImgUrl: String? =null
        get() = if (field == null) "" else field
    //商品分类id
    @DatabaseField(columnName="category_id")
    var productCategoryId:String? = null
        get() = if (field == null) "" else field

    //购买
    @DatabaseField(columnName="purchase_date")
    var purchaseDate:Date? = null
    //生产日期
    @DatabaseField(columnName = "product_date")
    var productDate: Date? = null
    //过期日期
    @DatabaseField(canBeNull = false, columnName = "expiration_date")
    var expirationDate: Date? = null
    //提醒日期
    @DatabaseField(columnName = "reminder_date")
    var reminderDate: Date? = null
    //打开日期
    @DatabaseUpgradeUtil.SinceVersion(18)
    @DatabaseField(columnName = "open_date")
    var openDate: Date? = null
    //描述
    @DatabaseField(columnName = "description")
    var description: String? = null
        get() = if (field == null) "" else field

    //商品数量
    @DatabaseField(columnName = "quantity")
    var quantity: Int = 0
    /**
     * createTime and updateTime are plain Long columns rather than Dates, so their unit is
     * whatever the caller assigns. Neither constructor sets them.
     */
    @DatabaseField(columnName = "createTime")
    var createTime: Long = 0
    @DatabaseField(columnName = "updateTime")
    var updateTime: Long = 0
    /**
     * The used count is stored beside quantity, not subtracted from it. Like openDate (18) and
     * productType (20), it carries a SinceVersion number, here 4.
     */
    @DatabaseUpgradeUtil.SinceVersion(4)
    @DatabaseField(columnName = "quantity_used_count")
    var quantityUsed:Int = 0
    //数量单位
    @DatabaseUpgradeUtil.SinceVersion(3)
    @DatabaseField(columnName = "quantity_unit")
    var quantityUnit:String? = null
        get() = if (field == null) "" else field
    //批号
    @DatabaseField(columnName = "batch_number")
    var batchNumber:String? = null
        get() = if (field == null) "" else field
    //存放位置
    @DatabaseUpgradeUtil.SinceVersion(5)
    @DatabaseField(columnName = "location")
    var location:String? = null
        get() = if (field == null) "" else field

    //保存地点分类
    @DatabaseUpgradeUtil.SinceVersion(10)
    @DatabaseField(columnName = "locationCategoryId")
    var locationCategoryId:String? = null
        get() = if (field == null) "" else field

    //保存方式
    @DatabaseUpgradeUtil.SinceVersion(5)
    @DatabaseField(columnName = "storage_method")
    var storageMethod:String? = null
        get() = if (field == null) "" else field

    //商品价格
    @DatabaseUpgradeUtil.SinceVersion(8)
    @DatabaseField(columnName = "price")
    var price:Double = 0.toDouble()

    //状态
    @DatabaseField(columnName = "status")
    var status: Int = 0


    //类型
    @DatabaseUpgradeUtil.SinceVersion(20)
    @DatabaseField(columnName = "product_type")
    var productType:Int = 0
    /**
     * Builds a debug string from every mapped field. Text fields are read through their getters,
     * so a null productName prints as '' rather than null, while a null date prints as null.
     */
    override fun toString(): String {
        // Each '\''.toString() turns the quote Char into a String before it is concatenated. For
        // example, a productName of Milk yields ", productName='Milk'".
        return "Product{" +
                "id=" + id +
                ", productName='" + productName + '\''.toString() +
                ", barCode='" + barCode + '\''.toString() +
                ", barCodeImgUrl='" + barCodeImgUrl + '\''.toString() +
                ", productCategoryId='" + productCategoryId + '\''.toString() +
                ", purchaseDate=" + purchaseDate +
                ", productDate=" + productDate +
                ", expirationDate=" + expirationDate +
                ", reminderDate=" + reminderDate +
                ", openDate=" + openDate +
                ", description='" + description + '\''.toString() +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", quantity=" + quantity +
                ", quantityUnit='" + quantityUnit + '\''.toString() +
                ", quantityUsed=" + quantityUsed +
                ", batchNumber='" + batchNumber + '\''.toString() +
                ", status=" + status +
                ", location='" + location + '\''.toString() +
                ", locationCategoryId='" + locationCategoryId + '\''.toString() +
                ", storageMethod='" + storageMethod + '\''.toString() +
                ", price=" + price +
                ", productType="+productType +
                '}'.toString()
    }

    /**
     * ORMLite uses this no-argument constructor to create an object before filling its fields by
     * reflection. Until then, every field keeps its declared default.
     */
    constructor() : super() {}

    /**
     * The parameters cover every descriptive field except id, openDate, location, status,
     * createTime and updateTime. Those keep 0 or null, so callers must set them afterwards when
     * needed.
     */
    constructor(productName: String?, barCode: String?, barCodeImgUrl: String?, productCategoryId: String?, purchaseDate: Date?,
                productDate: Date?, expirationDate: Date?, reminderDate: Date?, description: String?,
                quantity: Int, quantityUnit:String?,quantityUsed:Int,batchNumber:String?, locationCategoryId: String?, storageMethod: String?,
                price:Double,productType:Int) : super() {
        // A null text argument is stored as null and only becomes "" when it is read through the
        // getter.
        this.productName = productName
        this.barCode = barCode
        this.barCodeImgUrl = barCodeImgUrl
        this.productCategoryId = productCategoryId
        this.purchaseDate = purchaseDate
        this.productDate = productDate
        this.expirationDate = expirationDate
        this.reminderDate = reminderDate
        this.description = description
        this.quantity = quantity
        // quantityUsed is assigned before quantityUnit, the reverse of the parameter order. The
        // two setters are independent, so the order has no effect.
        this.quantityUsed = quantityUsed
        this.quantityUnit = quantityUnit
        this.batchNumber = batchNumber
        this.locationCategoryId = locationCategoryId
        this.storageMethod = storageMethod
        this.price = price
        this.productType = productType

    }
}
