/*
 * Holds one product category record for kotlinx serialization; every field has a default, so keys
 * missing from the input decode to those defaults.
 */
package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

@Serializable
data class V1ProductCategory(
    var id: Int = 0,
    var categoryId: String? = null,
    var name: String? = null,
    var updateTime: Long = 0,
    var createTime: Long = 0,
    var parentId: String? = null,
    var level: Int = 1,
    var categoryType: Int = 0
)
