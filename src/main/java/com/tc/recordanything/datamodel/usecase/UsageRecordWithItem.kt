package com.tc.recordanything.datamodel.usecase

/**
 * 사용 기록과 사용 품목의 일부 정보를 함께 담는 데이터 클래스
 */
data class UsageRecordWithItem(
    val id: Long,
    val record_id: String,
    val item_id: String,
    val used_quantity: Double,
    val quantity_unit: String?,
    val usage_type: String,
    val usage_details: String?,
    val usage_date: Long,
    val related_attribute_id: String?,
    val order_id: String?,
    val created_at: Long,
    val updated_at: Long,
    val archived: Long,      // 연관된 UsageRecord의 archived 상태
    val archived_at: Long?,  // 연관된 UsageRecord의 archived_at 상태

    // UsageItem에서 가져올 필드
    val item_name: String,
    val category_id: String?,
    val product_image: String?,
    val location_id: String?,
    val item_type_id: Long?,
    val storage_method_id: String?,
    val item_status: Long,   // 연관된 UsageItem의 status 상태
    val item_archived: Long  // 연관된 UsageItem의 archived 상태
)
