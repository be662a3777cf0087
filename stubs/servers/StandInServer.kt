/*
 * Stand-in for the four outside servers the app calls (services.ServerConfig): one JDK HttpServer
 * on 127.0.0.1 with a free port, routed by path to the barcode lookup, AI chat completions, update
 * check and Supabase REST stand-ins beside this file. Their data is the folder data/ beside this
 * file, copied into a fresh folder at each start, so what a run writes stays out of the sources.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files

class StandInServer private constructor(private val http: HttpServer, val dir: File) {
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    fun stop() = http.stop(0)

    companion object {
        fun start(data: File = File("stubs/servers/data")): StandInServer {
            val dir = Files.createTempDirectory("stand-in").toFile()
            data.copyRecursively(dir, overwrite = true)
            val supabase = SupabaseStandIn(File(dir, "supabase"))
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            http.createContext("/api/barcode/goods/details", BarcodeStandIn(File(dir, "barcodes.json")))
            http.createContext("/v1/chat/completions", AiStandIn)
            http.createContext("/apiv2/app/check", UpdateStandIn(supabase))
            http.createContext("/rest/v1/", supabase)
            http.start()
            return StandInServer(http, dir)
        }
    }
}

internal fun HttpExchange.reply(status: Int, body: String) {
    val bytes = body.encodeToByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

/** Fields of a query string or form body, decoded. */
internal fun fields(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

internal fun HttpExchange.body(): String = requestBody.use { it.readBytes().decodeToString() }
