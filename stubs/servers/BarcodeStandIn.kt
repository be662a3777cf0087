/*
 * Stand-in for the barcode goods lookup server (GET /api/barcode/goods/details?barcode=...) that
 * BarcodeService calls. It looks the code up in data/barcodes.json: a known code answers code 1
 * with its record, an unknown one code 0 without data, as the real server does.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File

internal class BarcodeStandIn(private val records: File) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val barcode = fields(exchange.requestURI.rawQuery)["barcode"]
        val record = Json.parseToJsonElement(records.readText()).jsonArray
            .firstOrNull { it.jsonObject["barcode"]?.jsonPrimitive?.content == barcode }
        exchange.reply(200, buildJsonObject {
            put("code", if (record != null) 1 else 0)
            put("msg", if (record != null) "数据返回成功！" else "没有找到该条码的商品信息")
            put("data", record ?: JsonNull)
        }.toString())
    }
}
