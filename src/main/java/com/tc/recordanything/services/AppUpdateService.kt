/*
 * Asks a remote update-check endpoint whether a newer build exists by posting the current version
 * name and code as form fields, then decodes the JSON reply and returns its data part only when
 * the reply code is 0. Network, decoding and HTTP failures are all logged and turned into null,
 * the same result as "no update". isNewerVersion is a separate helper that compares a numeric
 * local code with a textual remote code.
 */
package com.tc.recordanything.services

import com.tc.recordanything.util.log.LogUtil
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters

/**
 * 应用升级服务
 * 通过蒲公英平台API检查应用版本更新
 */
class AppUpdateService(
    private val client: HttpClient = HttpClientHolder.client
) {
    private val logTag = "AppUpdateService"

    /**
     * 检查版本更新
     * 
     * @param versionName 当前应用版本名
     * @param versionCode 当前应用版本代码
     * @return 如果有新版本返回更新信息，否则返回null
     */
    suspend fun checkAppUpdate(versionName: String, versionCode: Long): AppUpdateInfo? {
        // Any exception from the request or from body decoding lands in the catch below, so
        // callers cannot tell a failed check from an up-to-date app.
        return try {
            LogUtil.logger.debug(logTag, "开始检查版本更新: $versionName($versionCode)")

            val response = client.submitForm(
                url = "${ServerConfig.updateBaseUrl}/apiv2/app/check",
                formParameters = parameters {
                    append("_api_key", "YOUR_PGYER_API_KEY")
                    append("appKey", "YOUR_PGYER_APP_KEY")
                    append("buildVersion", versionName)
                    append("buildBuildVersion", versionCode.toString())
                }
            )

            // Decoding into AppUpdateResponse relies on the JSON setup of the injected client.
            val result = response.body<AppUpdateResponse>()
            LogUtil.logger.debug(logTag, "版本检查响应: code=${result.code}, message=${result.message}")

            // Both conditions are needed: a non-zero code, or code 0 with null data, is treated as
            // no new version.
            if (result.code == 0 && result.data != null) {
                LogUtil.logger.debug(logTag, "发现新版本: ${result.data.versionName}(${result.data.versionCode})")
                result.data
            } else {
                LogUtil.logger.debug(logTag, "无新版本或检查失败")
                null
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(logTag, "版本检查网络请求失败", e)
            null
        }
    }

    /**
     * 比较版本号，判断是否为新版本
     * 
     * @param currentVersionCode 当前版本代码
     * @param remoteVersionCode 远程版本代码
     * @return 如果远程版本更新返回true，否则返回false
     */
    fun isNewerVersion(currentVersionCode: Long, remoteVersionCode: String): Boolean {
        return try {
            // The remote code is parsed as Int, so "105" against 104 gives true, while "abc" or an
            // empty string throws and is turned into false below.
            val remoteCode = remoteVersionCode.toInt()
            remoteCode > currentVersionCode
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(logTag, "版本号比较失败: current=$currentVersionCode, remote=$remoteVersionCode", e)
            false
        }
    }

    companion object
}
