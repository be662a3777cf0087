/*
 * Stand-in for the update-check server (POST /apiv2/app/check, form fields) that AppUpdateService
 * calls. The latest build it holds is the "android" row of app_versions with the highest
 * version_code in the Supabase stand-in; it compares the sent build code (buildBuildVersion) with
 * it and answers that build, saying whether it is newer.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal class UpdateStandIn(private val supabase: SupabaseStandIn) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val sent = fields(exchange.body())["buildBuildVersion"]?.toLongOrNull()
        val latest = supabase.select(
            "app_versions",
            mapOf("platform" to "eq.android", "order" to "version_code.desc", "limit" to "1")
        ).firstOrNull()
        if (sent == null || latest == null) {
            exchange.reply(200, buildJsonObject {
                put("code", 1)
                put("message", if (sent == null) "buildBuildVersion is required" else "no build")
            }.toString())
            return
        }
        fun column(name: String) = (latest[name] as? JsonPrimitive)?.takeIf { it.isString || it.content != "null" }?.content
        val code = column("version_code")!!
        exchange.reply(200, buildJsonObject {
            put("code", 0)
            put("message", "")
            putJsonObject("data") {
                put("buildVersion", column("version_name"))
                put("buildVersionNo", code)
                put("buildUpdateDescription", column("content") ?: "")
                put("downloadURL", column("store_url") ?: "")
                put("buildHaveNewVersion", code.toLong() > sent)
                put("forceUpdate", column("force_update") == "true")
            }
        }.toString())
    }
}
