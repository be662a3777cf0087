package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * V1 产品（旧版 ORMLite Product 表）；日期为格式化后的字符串，所有字段都有默认值。
 */
@Serializable
data class V1Product(
    var id: Int = 0,
    var productName: String? = null,
    var barCode: String? = null,
    var barCodeImgUrl: String? = null,
    var productCategoryId: String? = null,
    var purchaseDate: String? = null,
    var productDate: String? = null,
    var expirationDate: String? = null,
    var reminderDate: String? = null,
    var openDate: String? = null,
    var description: String? = null,
    var updateTime: Long = 0,
    var createTime: Long = 0,
    var quantity: Int = 0,
    var quantityUnit: String? = null,
    var quantityUsed: Int = 0,
    var batchNumber: String? = null,
    var status: Int = 0,
    var location: String? = null,
    var locationCategoryId: String? = null,
    var storageMethod: String? = null,
    var price: Double = 0.0,
    var productType: Int = 0
)
