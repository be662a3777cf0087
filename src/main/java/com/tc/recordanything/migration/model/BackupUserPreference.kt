package com.tc.recordanything.migration.model

import kotlinx.serialization.Serializable

/**
 * 备份-用户偏好表（value 对应列 value_）
 */
@Serializable
data class BackupUserPreference(
    val key: String,
    val value: String,
    val type: String
)
