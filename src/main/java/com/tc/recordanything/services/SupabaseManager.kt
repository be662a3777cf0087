/*
 * Builds PostgREST requests against tables under ServerConfig.supabaseUrl and decodes the JSON
 * bodies through the shared HttpClient. Every request goes through supabase(), which adds the key
 * headers and makes failed statuses throw. Instances come only from getInstance.
 */
package com.tc.recordanything.services

import com.tc.recordanything.services.model.AppPromotion
import com.tc.recordanything.services.model.AppVersion
import com.tc.recordanything.services.model.UserDailyEvent
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Supabase 数据访问：通过 REST（PostgREST）接口读写活动、每日事件统计和最新版本表。
 * The project URL and anon key come from ServerConfig. Failed requests throw; callers catch.
 */
class SupabaseManager private constructor(private val client: HttpClient = HttpClientHolder.client) {

    /**
     * Reads ServerConfig on each call, so a base URL changed before a request takes effect without
     * a new instance.
     */
    private fun table(name: String) = "${ServerConfig.supabaseUrl}/rest/v1/$name"

    /**
     * The anon key is sent both as apikey and as the bearer token. With expectSuccess set, a
     * non-2xx status throws instead of reaching body().
     */
    private fun HttpRequestBuilder.supabase() {
        header("apikey", ServerConfig.supabaseKey)
        header(HttpHeaders.Authorization, "Bearer ${ServerConfig.supabaseKey}")
        expectSuccess = true
    }

    /**
     * 查询活动：按平台（为 null 时不限）与投放位置筛选；版本与本地状态由 PromotionManager 过滤
     */
    suspend fun queryPromotions(platform: String?, targetTypes: List<String>): List<AppPromotion> =
        client.get(table("app_promotions")) {
            supabase()
            if (platform != null) parameter("platform", "eq.$platform")
            // Builds an in.(...) filter; for example, targetTypes of home and mine give
            // in.(home,mine).
            parameter("target_type", "in.(${targetTypes.joinToString(",")})")
        }.body()

    /**
     * 上传每日事件计数：同一用户、日期、事件只保留一行，重复上传覆盖为当天总数
     */
    suspend fun upsertDailyEvents(events: List<UserDailyEvent>) {
        client.post(table("user_daily_events")) {
            supabase()
            // on_conflict together with the merge-duplicates Prefer header turns this POST into an
            // upsert keyed on those three columns.
            parameter("on_conflict", "user_id,event_date,event_type")
            header("Prefer", "resolution=merge-duplicates")
            contentType(ContentType.Application.Json)
            setBody(events)
        }
    }

    /**
     * 查询某平台的最新版本，没有记录时返回 null
     */
    suspend fun queryLatestVersion(platform: String): AppVersion? =
        client.get(table("app_versions")) {
            supabase()
            parameter("platform", "eq.$platform")
            // Descending version_code with limit 1 returns at most the highest version, and
            // firstOrNull turns an empty array into null.
            parameter("order", "version_code.desc")
            parameter("limit", 1)
        }.body<List<AppVersion>>().firstOrNull()

    companion object {
        // lazy creates the single instance on the first getInstance call and returns that same
        // instance afterwards.
        private val shared by lazy { SupabaseManager() }

        fun getInstance(): SupabaseManager = shared
    }
}
