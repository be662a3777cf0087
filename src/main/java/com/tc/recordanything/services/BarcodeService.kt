/*
 * Builds field mappings for a scanned barcode by combining two sources: local items with that
 * barcode, reduced to the most recently updated one, and goods details fetched from a remote
 * barcode API. The local lookup runs first, then the network call. A missing server result falls
 * back to local-only mappings, or to an empty list when there is no local item either. When server
 * data exists, it is always passed through mergeFieldMappings, with an empty local list if no
 * local item matched. getBarcodeInfo hides every request or decoding failure as null, which sends
 * the flow down the local-only path.
 */
package com.tc.recordanything.services

import com.tc.recordanything.services.model.BarcodeInfoDto
import com.tc.recordanything.services.model.BarcodeInfoMapper
import com.tc.recordanything.services.model.GenericResponse
import com.tc.recordanything.util.log.LogUtil
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import com.tc.recordanything.services.model.FieldMapping
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import product.Item
import product.ItemAttribute

/**
 * When no client is passed, each instance builds its own HttpClient with JSON content negotiation
 * installed, which body<GenericResponse<BarcodeInfoDto>>() needs for decoding.
 */
class BarcodeService(private val client: HttpClient = HttpClient { configureHttpClient() }) {

    companion object {
        private fun HttpClientConfig<*>.configureHttpClient() {
            install(ContentNegotiation) {
                json(Json { configureJson() })
            }
        }

        private fun JsonBuilder.configureJson() {
            // Without this setting, any response field not declared in the DTOs would make
            // decoding throw, and getBarcodeInfo would then return null.
            ignoreUnknownKeys = true
        }
    }

    // Each BarcodeService owns its own FieldMappingService, which handles both the local lookup
    // and the merging.
    private val fieldMappingService = FieldMappingService()

    /**
     * 将条码扫描结果转换为字段映射
     * 
     * @param barcode 条码字符串
     * @param currentFolder 当前文件夹
     * @param fields 字段列表
     * @return 字段映射列表
     */
    suspend fun convertToFieldMappings(
        barcode: String,
        currentFolder: Item,
        fields: List<ItemAttribute>
    ): List<FieldMapping> {
        LogUtil.logger.debug("BarcodeService", "开始转换条码扫描结果到字段映射: $barcode")

        // 1. 查询本地匹配的物品
        val matchedItems = fieldMappingService.findLocalItemsByBarcode(barcode)
        // If matchedItems is empty, maxByOrNull returns null. With several matches, the one with
        // the largest updated_at wins. The resulting localItem decides which of the branches below
        // runs.
        LogUtil.logger.debug("BarcodeService", "查询到 ${matchedItems.size} 个本地物品")

        // 获取最新记录（如果有多个）
        val localItem = matchedItems.maxByOrNull { it.updated_at }

        // 2. 调用服务器API获取商品信息
        val barcodeInfoDto = getBarcodeInfo(barcode)

        // This path covers an unknown barcode, a null data field and any network or decoding
        // failure alike.
        if (barcodeInfoDto == null) {
            LogUtil.logger.debug("BarcodeService", "服务器未返回商品信息")

            // 如果服务器没有数据，只使用本地数据
            val localOnlyMappings = if (localItem != null) {
                LogUtil.logger.debug("BarcodeService", "使用本地物品字段映射")
                fieldMappingService.generateLocalItemFields(localItem, currentFolder, fields)
            } else {
                LogUtil.logger.debug("BarcodeService", "无服务器数据且无本地物品")
                emptyList()
            }
            LogUtil.logger.debug("BarcodeService", "条码扫描字段映射转换完成: ${localOnlyMappings.size} 个字段")
            return localOnlyMappings
        }

        LogUtil.logger.debug("BarcodeService", "从服务器获取到商品信息: ${barcodeInfoDto.goodsName}")

        // 3. 将服务器数据转换为字段映射
        val serverFieldMappings = BarcodeInfoMapper.toFields(barcodeInfoDto, currentFolder, fields)

        // 如果没有本地物品，不生成本地字段映射
        if (localItem == null) {
            LogUtil.logger.debug("BarcodeService", "无本地物品，跳过生成本地字段映射")
            // Server mappings still go through the merge with an empty local list, so they get the
            // same treatment as in the combined case at the end.
            val serverOnlyMappings = fieldMappingService.mergeFieldMappings(serverFieldMappings, emptyList())
            LogUtil.logger.debug("BarcodeService", "条码扫描字段映射转换完成: ${serverOnlyMappings.size} 个字段")
            return serverOnlyMappings
        }

        // 4. 为本地物品生成字段映射
        LogUtil.logger.debug("BarcodeService", "开始生成本地物品字段映射")
        // This is reached only when both server data and a local item exist.
        val localFieldMappings = fieldMappingService.generateLocalItemFields(localItem, currentFolder, fields)
        LogUtil.logger.debug("BarcodeService", "生成本地字段映射完成: ${localFieldMappings.size} 个字段")

        // 5. 合并数据
        val finalFieldMappings = fieldMappingService.mergeFieldMappings(
            serverFieldMappings,
            localFieldMappings
        )

        LogUtil.logger.debug("BarcodeService", "条码扫描字段映射转换完成: ${finalFieldMappings.size} 个字段")

        return finalFieldMappings
    }

    /**
     * 根据条码获取商品信息
     */
    suspend fun getBarcodeInfo(barcode: String): BarcodeInfoDto? {
        // Every exception becomes null here, so convertToFieldMappings cannot tell a failed
        // request from a barcode with no goods data.
        return try {
            val response: HttpResponse = client.prepareRequest {
                url("${ServerConfig.barcodeBaseUrl}/api/barcode/goods/details")
                parameter("barcode", barcode)
                parameter("app_id", "YOUR_MXNZP_APP_ID")
                parameter("app_secret", "YOUR_MXNZP_APP_SECRET")
                method = HttpMethod.Get
            }.execute()
            val wrapper = response.body<GenericResponse<BarcodeInfoDto>>()
            // The wrapper's status is not checked; only data is returned, and a null value leads
            // the caller to the local-only branch.
            wrapper.data
        } catch (e: Exception) {
            null
        }
    }
}
