package com.tc.recordanything.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 服务端返回的版本信息，字段名与属性名不同，通过 @SerialName 映射。
 */
@Serializable
data class AppUpdateInfo(
    @SerialName("buildVersion")
    val versionName: String,
    @SerialName("buildVersionNo")
    val versionCode: String,
    @SerialName("buildUpdateDescription")
    val updateDescription: String,
    @SerialName("downloadURL")
    val downloadUrl: String,
    @SerialName("buildBuildVersion")
    val buildVersion: String? = null,
    @SerialName("forceUpdate")
    val forceUpdate: Boolean = false
)
