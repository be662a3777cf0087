/*
 * Stand-in for the Supabase REST API (PostgREST, /rest/v1/<table>) that SupabaseManager calls.
 * Each table is a JSON file of rows, <table>.json, in the folder it is given. GET applies the
 * column filters eq. and in.(), order=<column>.asc|desc and limit; POST stores the sent rows, and
 * with on_conflict=<columns> merges a row into the stored one with the same values there. Requests
 * without an apikey header get 401, as Supabase answers them.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.io.File

internal class SupabaseStandIn(private val dir: File) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("apikey").isNullOrEmpty()) {
            exchange.reply(401, """{"message":"No API key found in request"}""")
            return
        }
        val table = exchange.requestURI.path.removePrefix("/rest/v1/")
        val params = fields(exchange.requestURI.rawQuery)
        when (exchange.requestMethod) {
            "GET" -> exchange.reply(200, JsonArray(select(table, params)).toString())
            "POST" -> {
                val sent = Json.parseToJsonElement(exchange.body())
                val rows = if (sent is JsonArray) sent.map { it.jsonObject } else listOf(sent.jsonObject)
                store(table, rows, params["on_conflict"]?.split(',').orEmpty())
                exchange.reply(201, "")
            }
            else -> exchange.reply(405, """{"message":"method not allowed"}""")
        }
    }

    @Synchronized
    fun select(table: String, params: Map<String, String>): List<JsonObject> {
        // select and offset are not applied, so every column of every row comes back, where
        // PostgREST would apply them.
        var rows = rows(table).filter { row ->
            params.all { (column, filter) -> column in KEYWORDS || matches(text(row, column), filter) }
        }
        params["order"]?.let { order ->
            val column = order.substringBefore('.')
            rows = rows.sortedWith { a, b -> compare(text(a, column), text(b, column)) }
            if (order.endsWith(".desc")) rows = rows.reversed()
        }
        params["limit"]?.let { rows = rows.take(it.toInt()) }
        return rows
    }

    @Synchronized
    private fun store(table: String, sent: List<JsonObject>, keys: List<String>) {
        val rows = rows(table).toMutableList()
        for (row in sent) {
            val same = if (keys.isEmpty()) -1 else rows.indexOfFirst { old -> keys.all { text(old, it) == text(row, it) } }
            if (same >= 0) rows[same] = JsonObject(rows[same] + row) else rows.add(row)
        }
        File(dir, "$table.json").apply { parentFile.mkdirs() }.writeText(JsonArray(rows).toString())
    }

    private fun rows(table: String): List<JsonObject> =
        File(dir, "$table.json").takeIf { it.exists() }
            ?.let { file -> Json.parseToJsonElement(file.readText()).jsonArray.map { it.jsonObject } }
            .orEmpty()

    private fun text(row: JsonObject, column: String): String? =
        (row[column] as? JsonPrimitive)?.takeIf { it.isString || it.content != "null" }?.content

    private fun matches(value: String?, filter: String): Boolean = when {
        filter.startsWith("eq.") -> value == filter.removePrefix("eq.")
        // Other operators such as gt., lt., like. or is. match no row here, while PostgREST
        // applies them.
        filter.startsWith("in.(") -> value in filter.removePrefix("in.(").removeSuffix(")").split(',')
        else -> false
    }

    /** Numbers by value, other text as text; missing values sort last. */
    private fun compare(a: String?, b: String?): Int {
        if (a == null || b == null) return compareValues(a == null, b == null)
        val x = a.toDoubleOrNull()
        val y = b.toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    private companion object {
        val KEYWORDS = setOf("select", "order", "limit", "offset", "on_conflict")
    }
}
