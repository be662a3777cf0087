/*
 * Holds one item category row for backup, with fields in the same order that toBackupItemCategory
 * passes them positionally.
 */
package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

@Serializable
data class BackupItemCategory(
    val id: Long,
    val category_id: String,
    val category_icon: String?,
    val name: String,
    val parent_id: String?,
    val level: Long,
    val category_owner_type: Long,
    val created_at: Long,
    val updated_at: Long,
    val sort_order: Long
)
