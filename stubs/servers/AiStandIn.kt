/*
 * Stand-in for the AI chat completions server (OpenAI-style POST /v1/chat/completions) that
 * AIService calls. There is no model: it takes the user's text out of the prompt and answers in the
 * JSON that the prompt asks for, by plain rules: a number with a unit is a quantity, "N块/元" a
 * price, "每X N Y" a count per container, "保质期N天/月/年" a shelf life, 昨天/今天 a date, N小时前 a
 * usage time, 在哪/过期/补货 a query type; item, category and location names are the ones the text
 * shares with the prompt's lists.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.time.LocalDate

internal object AiStandIn : HttpHandler {
    private const val ENTRY = "# 现在开始分析新的【用户意图】并返回json结果："
    private const val USAGE = "# 任务：识别一句话中提到的所有物品的穿戴/消耗/使用/食用事件"
    private const val NUM = "(\\d+(?:\\.\\d+)?|[零一二两三四五六七八九十]+)"
    private const val UNIT = "(毫升|千克|公斤|克|斤|升|个|瓶|盒|包|箱|袋|件|双|片|支|台|罐|条|只|本|卷|桶|听|顶|套|份|碗|杯|ml|kg|g|L)(?!月|小时)"
    private val amount = Regex("$NUM\\s*$UNIT")
    private val clauseEnd = Regex("[，,。；;、！!？?\\s]|花了|共|保质期|放在|放到|每")

    override fun handle(exchange: HttpExchange) {
        val request = Json.parseToJsonElement(exchange.body()).jsonObject
        // Only the last message's content is read. The model, the other request fields and earlier
        // messages are ignored, whereas the real endpoint uses them all.
        val prompt = request["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content
        val content = when {
            ENTRY in prompt -> entry(prompt.substringAfterLast(ENTRY).substringBefore('\n').trim(), prompt)
            prompt.startsWith("# 查询意图解析") -> query(userText(prompt), prompt)
            USAGE in prompt -> usage(userText(prompt), prompt)
            else -> null
        }
        if (content == null) {
            // A prompt matching none of the three forms gets a 400 here; the real endpoint answers
            // any well-formed chat request.
            exchange.reply(400, """{"error":{"message":"unsupported prompt"}}""")
            return
        }
        // The reply carries only object and choices. The real endpoint also returns id, created,
        // model and usage, which this reply leaves out.
        exchange.reply(200, buildJsonObject {
            put("object", "chat.completion")
            putJsonArray("choices") {
                addJsonObject {
                    put("index", 0)
                    putJsonObject("message") {
                        put("role", "assistant")
                        // The content is rule-built JSON from the user text, so the same prompt
                        // always gives the same answer, unlike a sampled model reply.
                        put("content", content.toString())
                    }
                    put("finish_reason", "stop")
                }
            }
        }.toString())
    }

    private fun userText(prompt: String) = prompt.substringAfterLast("用户输入：\"").substringBefore("\"\n")

    /** Item entry: one item, with the fields the text gives. */
    private fun entry(text: String, prompt: String): JsonArray {
        val today = Regex("当前时间为：(\\d{4}-\\d{2}-\\d{2})").find(prompt)?.let { LocalDate.parse(it.groupValues[1]) }
            ?: LocalDate.now()
        val per = Regex("每$UNIT?$NUM\\s*$UNIT").find(text)
        val amounts = amount.findAll(text).filter { per == null || it.range.first !in per.range }.toList()
        val price = Regex("$NUM\\s*(?:块|元)").find(text)
        val shelfLife = Regex("保质期[是为有]?$NUM\\s*(天|个月|月|年)").find(text)
        val (category, location) = categories(text, prompt)
        val first = amounts.firstOrNull()
        val name = inventory(prompt).filter { it in text }.maxByOrNull { it.length }
            ?: first?.let { text.substring(it.range.last + 1).split(clauseEnd).first() }?.takeIf { it.isNotBlank() }
            ?: text.split(clauseEnd).first().replace(Regex("今天|昨天|前天|我|又|买了|买|有|现在|了"), "").replace(amount, "")
        return buildJsonObject {
            put("itemName", name.trim())
            if (per != null && first != null) {
                val count = number(first.groupValues[1])
                val each = number(per.groupValues[2])
                put("storageQuantity", count)
                put("storageUnit", first.groupValues[2])
                put("unitPerStorage", each)
                put("unit", per.groupValues[3])
                put("quantity", count * each)
            } else if (first != null) {
                put("quantity", number(first.groupValues[1]))
                put("unit", first.groupValues[2])
            }
            price?.let { put("price", number(it.groupValues[1])) }
            shelfLife?.let {
                put("timecount", number(it.groupValues[1]))
                put("timeunit", when (it.groupValues[2]) { "天" -> "day"; "年" -> "year"; else -> "month" })
            }
            daysBack(text)?.let { put("purchaseDate", today.minusDays(it).toString()) }
            category?.let { put("itemCategoryId", it) }
            location?.let { put("locationCategoryId", it) }
            put("isAccumulate", Regex("又买|再买|补充|追加").containsMatchIn(text))
        }.let { item -> JsonArray(listOf(item)) }
    }

    /** Query: the query type, item, category or location and a day range from the text. */
    private fun query(text: String, prompt: String): JsonArray {
        val type = when {
            Regex("在哪|哪里|哪儿|位置|放哪").containsMatchIn(text) -> "ITEM_POSITION"
            Regex("过期|到期|保质期").containsMatchIn(text) -> "EXPIRE_INFO"
            Regex("补货|用完|快没|还有没有|需要买|该买|不足").containsMatchIn(text) -> "LOW_STOCK"
            else -> "ITEM_LIST"
        }
        val period = Regex("$NUM\\s*(天|周|个月|月|年)").find(text)
        val (category, location) = categories(text, prompt)
        var name = text.split(Regex("放在|放到|放哪|在哪|哪里|的位置|位置|什么时候|啥时候|还有多久|多久|快过期|要过期|过期|要到期|到期|的保质期|保质期|快用完|用完|需要买|该买|还有没有|有哪些|有什么|还有多少|是不是|还剩"))
            .first()
            .replace(Regex("^(帮我|请|麻烦)?(查一下|查查|看看|看一下|找找|找到)?(我把|我的|我|把)?"), "")
            .replace(Regex("最近|这个月|本月|$NUM\\s*(天|周|个月|月|年)(内|之内)?"), "")
        for (place in listOfNotNull(category, location).map { categoryName(prompt, it) }) {
            name = name.replace(Regex("$place(里的|里|上的|中的|的)?"), "")
        }
        name = name.trim().trim('的', '？', '?')
        return buildJsonArray {
            addJsonObject {
                put("queryType", type)
                if (name.isNotEmpty() && name !in setOf("物品", "东西", "什么")) put("itemName", name)
                category?.let { put("itemCategoryId", it) }
                location?.let { put("locationCategoryId", it) }
                period?.let { put("daysRange", number(it.groupValues[1]).toInt() * DAYS.getValue(it.groupValues[2])) }
                if (type == "ITEM_POSITION") put("limit", 5)
            }
        }
    }

    /** Usage: each inventory item named in the text, with the amount next to it and the time. */
    private fun usage(text: String, prompt: String): JsonObject {
        val all = inventory(prompt).filter { it in text }
        val names = all.filter { name -> all.none { it != name && name in it } }.sortedBy { text.indexOf(it) }
        val ago = Regex("$NUM\\s*(小时|分钟|天|周|个月|年)前").find(text)
        val (delta, unit, said) = when {
            ago != null -> Triple(-number(ago.groupValues[1]).toInt(), TIME_UNITS.getValue(ago.groupValues[2]), ago.value)
            "刚刚" in text -> Triple(0, "minute", "刚刚")
            else -> daysBack(text)?.let { Triple(-it.toInt(), "day", Regex("前天|昨天|昨晚|今天").find(text)!!.value) }
                ?: Triple(0, "day", "今天")
        }
        return buildJsonObject {
            putJsonArray("items") {
                for (name in names) addJsonObject {
                    val at = text.indexOf(name)
                    val near = Regex("$NUM\\s*$UNIT$").find(text.substring(0, at))
                        ?: Regex("^$NUM\\s*$UNIT").find(text.substring(at + name.length))
                    put("itemName", name)
                    put("quantity", near?.let { number(it.groupValues[1]) } ?: 1.0)
                    near?.let { put("unit", it.groupValues[2]) }
                    put("usedTimeString", said)
                    put("usedTimeDelta", delta)
                    put("usedTimeUnit", unit)
                }
            }
            put("usageDetails", text)
        }
    }

    /** Item names listed in the prompt ("item_name":"..."). */
    private fun inventory(prompt: String) =
        Regex("\"item_name\":\"([^\"]+)\"").findAll(prompt).map { it.groupValues[1] }.toSet()

    /** The category ([Cnn]) and location ([Lnn]) aliases whose name stands in the text, longest name first. */
    private fun categories(text: String, prompt: String): Pair<String?, String?> {
        val named = Regex("^- (.+) -> \\[([CL]\\d+)]$", RegexOption.MULTILINE).findAll(prompt)
            .map { it.groupValues[1].substringAfterLast('>') to it.groupValues[2] }
            .filter { (name, _) -> name in text }
            .sortedByDescending { it.first.length }
            .map { it.second }
        return named.firstOrNull { it.startsWith("C") } to named.firstOrNull { it.startsWith("L") }
    }

    private fun categoryName(prompt: String, alias: String) =
        Regex("^- (.+) -> \\[$alias]$", RegexOption.MULTILINE).find(prompt)!!.groupValues[1].substringAfterLast('>')

    private fun daysBack(text: String): Long? = when {
        "前天" in text -> 2
        "昨天" in text || "昨晚" in text -> 1
        "今天" in text -> 0
        else -> null
    }

    private fun number(text: String): Double = text.toDoubleOrNull() ?: run {
        val digit = { c: Char? -> if (c == null) null else "零一二三四五六七八九".indexOf(c).takeIf { it >= 0 } ?: if (c == '两') 2 else null }
        val ten = text.indexOf('十')
        if (ten < 0) (digit(text.firstOrNull()) ?: 1).toDouble()
        else ((digit(text.getOrNull(ten - 1)) ?: 1) * 10 + (digit(text.getOrNull(ten + 1)) ?: 0)).toDouble()
    }

    private val DAYS = mapOf("天" to 1, "周" to 7, "个月" to 30, "月" to 30, "年" to 365)
    private val TIME_UNITS = mapOf("小时" to "hour", "分钟" to "minute", "天" to "day", "周" to "week", "个月" to "month", "年" to "year")
}
