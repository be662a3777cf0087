/*
 * Holds one dish record as a kotlinx-serializable data class with mutable, nullable text fields
 * and numeric fields that default to zero.
 */
package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks a key decodes to null or zero.
 */
@Serializable
data class V1Dish(
    var id: Int = 0,
    var dishName: String? = null,
    var description: String? = null,
    var cookDesc: String? = null,
    var dishId: String? = null,
    var createTime: String? = null,
    var updateTime: String? = null,
    var dishType: Int = 0,
    var dishCategory: String? = null,
    var proficiencyLevel: Int = 0,
    var dishImgPath: String? = null,
    var favorite: Int = 0,
    var price: Double = 0.0,
)
