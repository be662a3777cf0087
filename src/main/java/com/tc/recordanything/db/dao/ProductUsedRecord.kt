/*
 * Maps one entry of the product_used_record table, recording how much of a product was used, in
 * which unit and when. The product link is an ORMLite foreign field keyed on the product's
 * batch_number column rather than its id. Because it is auto-refreshed, loading a record also
 * queries the linked Product.
 */
package com.tc.recordanything.db.dao

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tc.recordanything.db.DatabaseUpgradeUtil
import java.util.Date

/**
 * 记录产品使用
 */
@DatabaseTable(tableName = "product_used_record")
class ProductUsedRecord: BaseDaoBean {

    /**
     * ORMLite needs this no-argument constructor to instantiate rows it reads.
     */
    constructor() : super() {}
    /**
     * The arguments are copied as given. barCode and quantityUnit are passed separately rather
     * than taken from product, so they can differ from the linked Product's own values.
     */
    constructor(product: Product?, barCode: String?, quantityUnit: String?, usedQuantity: Int, createTime: Date?) : super() {
        this.product = product
        this.barCode = barCode
        this.quantityUnit = quantityUnit
        this.usedQuantity = usedQuantity
        this.createTime = createTime
    }
    /**
     * The generated key stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    //商品
    @DatabaseUpgradeUtil.SinceVersion(7)
    @DatabaseField(columnName="batch_number_new", foreign = true, foreignColumnName = "batch_number", foreignAutoRefresh = true)
    var product : Product? = null
    //条形码
    @DatabaseField(columnName = "bar_code")
    var barCode: String? =null
        get() = if (field == null) "" else field
    //数量单位
    @DatabaseUpgradeUtil.SinceVersion(6)
    @DatabaseField(columnName = "quantity_unit")
    var quantityUnit:String? = null
        get() = if (field == null) "" else field
    //使用量
    @DatabaseField(columnName = "used_quantity")
    var usedQuantity:Int = 0
    //创建时间
    @DatabaseField(columnName = "create_time")
    var createTime:Date? = null

    /**
     * The linked Product's own toString is nested in the output, so an auto-refreshed record
     * prints the whole product row. A null product prints as null.
     */
    override fun toString(): String {
        return "ProductUsedRecord{" +
                "id=" + id +
                ", product=" + product +
                ", barCode='" + barCode + '\''.toString() +
                ", quantityUnit='" + quantityUnit + '\''.toString() +
                ", usedQuantity=" + usedQuantity +
                ", createTime=" + createTime +
                '}'.toString()
    }
}
