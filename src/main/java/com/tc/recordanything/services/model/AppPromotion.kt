package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

/**
 * 服务端活动（Supabase app_promotions 行）。Property names are the column names.
 * show_limit_type is ONCE, DAILY or ALWAYS; both version bounds are inclusive. title and content
 * are what the home popup shows.
 */
@Serializable
data class AppPromotion(
    val id: Long,
    val min_version_code: Int,
    val max_version_code: Int,
    val show_limit_type: String,
    val title: String? = null,
    val content: String? = null
)
