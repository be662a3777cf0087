/*
 * Turns one chat message into one of three actions, chosen by ChatMode: saving newly recognized
 * items, answering inventory queries, or recording that items were used. Each handler first asks
 * AIService to parse the text into a structured result, and returns at once with the raw AI
 * response if nothing was recognized. Otherwise it reads or writes through ItemRepository and
 * CategoryRepository and builds a readable reply. It then maps the affected items to preview items
 * with AIPreviewMapper and wraps them with the AI result in an EnhancedAIResult. The shared
 * lenient Json instance serializes that result into ChatResult.jsonPayload. The usage path picks
 * one stock item per mention by name, status and remaining stock, then either logs an event or
 * deducts quantity.
 */
package com.tc.recordanything.services

import app.catalog.UnitCatalog
import com.tc.recordanything.presenter.viewmodel.CategoryFilterManager
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ChatRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.services.model.AIItemRecognition
import com.tc.recordanything.services.model.AIQueryIntentResult
import com.tc.recordanything.services.model.AIUsageIntentResult
import com.tc.recordanything.services.model.ChatMode
import com.tc.recordanything.services.model.ChatResult
import com.tc.recordanything.services.model.EnhancedAIResult
import com.tc.recordanything.services.model.QueryType
import com.tc.recordanything.util.AIPreviewMapper
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import product.Item
import product.UsageRecord

/**
 * Each collaborator defaults to a fresh instance, so callers can supply their own. Besides these
 * and the Json instance the class keeps no fields, so separate messages share no state inside it.
 */
class ChatService(
    private val aiService: AIService = AIService(),
    private val itemRepo: ItemRepository = ItemRepository(),
    private val chatRepo: ChatRepository = ChatRepository(),
    private val categoryRepo: CategoryRepository = CategoryRepository()
) {
    /**
     * Built once per service and reused by all three handlers to encode their EnhancedAIResult
     * payloads.
     */
    private val json = Json { configureJson(this) }

    /**
     * 处理用户聊天消息（主入口）
     */
    suspend fun processMessage(
        openId: String,
        mode: ChatMode,
        message: String
    ): ChatResult = when (mode) {
        // The when is used as an expression with no else branch, so every ChatMode value must map
        // to a handler here or the code will not compile.
        ChatMode.ENTRY -> handleEntry(openId, message)
        ChatMode.QUERY -> handleQuery(openId, message)
        ChatMode.USAGE  -> handleUsage(openId, message)
    }

    /**
     * 创建 JSON 配置
     */
    private fun configureJson(builder: JsonBuilder) {
        // isLenient lets the parser accept JSON that is not strictly formed, and ignoreUnknownKeys
        // skips fields the model classes do not declare. encodeDefaults writes out properties that
        // still hold their default values instead of omitting them.
        builder.apply {
            isLenient = true
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }

    /**
     * 从 AI 识别结果转换为 Item
     */
    private fun AIItemRecognition.RecognizedItem.toItem(): Item {
        // One timestamp serves as the creation and update time and as the base for a
        // duration-based expiry, so all of them agree to the second.
        val now = DateTimeUtils.currentTimeSeconds()
        
        // 过期时长（小时）计算
        val expirationDurationHours = if (this.timecount == null || this.timeunit == null) {
            null
        } else {
            ExpiryCalculationUtil.toHours(this.timecount.toInt(), this.timeunit)
        }
        
        // 解析时间字段
        val productionTs = productionDate?.let { DateTimeUtils.parseToUnixSeconds(it) }
        // Dates arrive as text and are parsed to Unix seconds; a missing date stays null.
        val expirationTsProvided = expirationDate?.let { DateTimeUtils.parseToUnixSeconds(it) }
        // An explicit expiry date wins only when it parsed to a positive value. Otherwise the
        // duration is added to the production time, or to now when there is none. Example:
        // production 1_700_000_000 and 72 hours gives 1_700_000_000 + 259_200 = 1_700_259_200. If
        // neither source exists, the item has no expiry.
        val expirationTs = when {
            expirationTsProvided != null && expirationTsProvided > 0L -> expirationTsProvided
            expirationDurationHours != null -> (productionTs ?: now) + expirationDurationHours * 3600
            else -> null
        }
        
        // Item is built positionally, so this argument order must track Item's constructor
        // exactly; a reordered parameter of the same type would shift values silently. Fallbacks
        // applied here: name "未命名", unit "个" normalized through UnitCatalog, quantity 1.0,
        // currency "CNY", and a random id from ItemStatusUtil.
        return Item(
            0L,
            ItemStatusUtil.newRandomId(),
            itemName ?: "未命名",
            null,
            ItemStatusUtil.currentTimestampKey(),
            0L,
            itemCategoryId,
            locationCategoryId,
            null,
            now,
            expirationTs,
            null,
            expirationDurationHours?.toDouble(),
            productionTs,
            null,
            null,
            1L,
            UnitCatalog.normalizeUnit(unit ?: "个"),
            0.0,
            UnitCatalog.normalizeUnit(unit ?: "个"),
            0.0,
            quantity ?: 1.0,
            0L,
            price,
            0L,
            "CNY",
            0L,
            "",
            0L,
            null,
            null,
            null,
            now,
            now,
            0L,
            null,
            0L
        )
    }

    /**
     * 构建查询条件描述
     */
    private suspend fun buildConditionDescription(
        query: AIQueryIntentResult.RecognizedQuery,
        categoryIndexes: CategoryRepository.CategoryIndexes
    ): String {
        // Conditions are added in a fixed order (name, category, location, day range) and joined
        // with a full-width comma. Example: itemName "牛奶" and daysRange 7 give "物品名称: 牛奶，未来7天内".
        val conditions = mutableListOf<String>()
        if (!query.itemName.isNullOrBlank()) {
            conditions.add("物品名称: ${query.itemName}")
        }
        if (!query.itemCategoryId.isNullOrBlank()) {
            // Category ids are resolved to names through the repository; an id with no name shows
            // a placeholder instead of the raw id.
            val categoryName = categoryRepo.getCategoryName(query.itemCategoryId)
            conditions.add("物品分类: ${categoryName ?: "未知分类"}")
        }
        if (!query.locationCategoryId.isNullOrBlank()) {
            val locationName = categoryRepo.getCategoryName(query.locationCategoryId)
            conditions.add("存放位置: ${locationName ?: "未知位置"}")
        }
        if (query.daysRange != null) {
            conditions.add("未来${query.daysRange}天内")
        }
        // With no condition at all the description is a fixed phrase, so a header never has empty
        // parentheses.
        if (conditions.isEmpty()) return "无特定条件"
        return conditions.joinToString("，")
    }

    /**
     * 处理 ENTRY 模式：保存物品到库存
     */
    private suspend fun handleEntry(openId: String, message: String): ChatResult {
        // The message text goes into the debug log as-is.
        LogUtil.logger.debug("IntentAI", "开始处理物品录入: $message")
        // The second argument is passed as null.
        val aiRecognition = aiService.parseItemInfo(message, null)

        // The raw AI response is still returned, so the caller can inspect what the model produced
        // even when nothing is saved.
        if (aiRecognition.items.isEmpty()) {
            LogUtil.logger.debug("IntentAI", "ENTRY 无识别物品")
            return ChatResult(
                replyText = "没有识别到可入库的物品。",
                jsonPayload = aiRecognition.rawResponse
            )
        }

        // 保存物品到数据库
        val savedItems = aiRecognition.items.mapNotNull { recognizedItem ->
            val item = recognizedItem.toItem()
            // Each recognition is converted and saved as a new item with no attributes or
            // reminders. mapNotNull keeps only items whose save returned true, so failed saves
            // drop out of the summary and previews. They still appear in the AI result inside the
            // payload.
            val ok = itemRepo.saveItem(
                item,
                itemAttributes = emptyList(),
                reminderSets = emptyList(),
                isUpdate = false
            )
            if (ok) {
                LogUtil.logger.debug("IntentAI", "物品保存成功: ${item.name}")
            }
            // Returning null here removes the item from savedItems.
            if (ok) item else null
        }

        // 构建增强结果
        val enhancedResult = buildEnhancedResult(aiRecognition, savedItems)
        // The summary lists only the stored items, not everything the model recognized.
        val summary = buildSavedItemsSummary(savedItems)
        // The generic EnhancedAIResult serializer needs the serializer of the wrapped type, here
        // AIItemRecognition.
        val fullJson = json.encodeToString(
            EnhancedAIResult.serializer(AIItemRecognition.serializer()),
            enhancedResult
        )

        // Logs the count of saved items next to the count of previews built from them.
        LogUtil.logger.debug("IntentAI", "ENTRY 保存完成: ${savedItems.size} 个物品, 预览物品: ${enhancedResult.previewItems.size}")
        // The reply text is plain, and the JSON carries the structured result for the UI.
        return ChatResult(replyText = summary, jsonPayload = fullJson)
    }

    /**
     * 查找相似物品（简化实现）
     */
    private fun findSimilarItems(item: Item): List<Item> = emptyList()

    /**
     * 构建增强AI结果（将实际保存的物品转换为预览物品）
     *
     * @param aiResult AI原始识别结果
     * @param savedItems 实际保存到数据库的物品列表（用于生成预览）
     * @return 包含预览物品的增强结果
     */
    private fun buildEnhancedResult(
        aiResult: AIItemRecognition,
        savedItems: List<Item>
    ): EnhancedAIResult<AIItemRecognition> {
        // 直接使用实际保存的 Item，通过工具类转换为 PreviewItem
        LogUtil.logger.debug("IntentAI", "开始增强录入结果，保存物品数量: ${savedItems.size}")

        // Previews come from the Item objects just saved, not from the AI output. They show the
        // values actually stored, such as the normalized unit and the computed expiry.
        val previewItems = AIPreviewMapper.toPreviewItems(savedItems)

        LogUtil.logger.debug("IntentAI", "生成录入预览物品: ${previewItems.size} 个")

        // The original AI result is kept next to the previews so the payload carries both.
        return EnhancedAIResult(
            originalResult = aiResult,
            previewItems = previewItems
        )
    }

    /**
     * 构建保存物品摘要
     */
    private fun buildSavedItemsSummary(items: List<Item>): String {
        // An empty list gets a fixed sentence instead of a header reading zero items.
        if (items.isEmpty()) return "没有保存任何物品。"

        // The first line gives the count, then each item gets one bullet. The quantity is appended
        // with its default toString, not NumberFormatUtils, and the unit follows with no space.
        return buildString {
            appendLine("本次新增物品：${items.size} 个")
            items.forEach { item ->
                val name = item.name
                val qty = item.quantity
                // A null unit becomes empty text, leaving just the number.
                val unit = item.quantity_unit ?: ""
                val expTs = item.expiration_date
                append("• ").append(name).append(" ").append(qty).append(unit)
                // The expiry part is added only when the item has an expiration timestamp.
                if (expTs != null) {
                    val expire = DateTimeUtils.formatDate(expTs)
                    append(" 📅到期:$expire")
                }
                appendLine()
            }
        }
    }

    /**
     * 从候选物品中选择最优的一个
     *
     * 选择策略：
     * 1. 只考虑状态可用且剩余库存大于0的物品（无法计算剩余库存时视为可用）
     * 2. 状态优先级高者优先，优先级相同时选择最近更新的（updated_at最大的）
     */
    private fun choosePreferredItem(items: List<Item>): Item? {
        // Keeps items whose status passes isStatusUsable and whose remaining stock is above zero.
        // If the stock calculation throws, runCatching counts the item as usable, so one bad unit
        // setup does not block the choice.
        val usable = items.filter { item ->
            isStatusUsable(item.status) &&
                runCatching { ProductUnitHelper.calculateRemainingStock(item) > 0.0 }.getOrElse { true }
        }
        // Returns null when nothing survives the filter; the caller turns that into a skipped
        // line.
        if (usable.isEmpty()) return null

        // 排序：按状态优先级从高到低，再按更新时间从新到旧
        return usable.sortedWith(
            compareByDescending<Item> { item -> statusPriority(item.status) }
                .thenByDescending { it.updated_at }
        ).first().also {
            // Because usable is known to be non-empty, first() cannot fail. Example: A has status
            // 3000 and updated_at 100, B has status 4500 and updated_at 50. B wins, since its tier
            // is 4 and A's is 3; updated_at only breaks ties within a tier.
            LogUtil.logger.debug("IntentAI","choosePreferredItem: chosen=${it.name}, status=${it.status}, updated_at=${it.updated_at}")
        }
    }

    /**
     * 获取状态的优先级数值（数值越大优先级越高）
     */
    private fun statusPriority(status: Long?): Int = when {
        // Tiers by threshold: 4000 and up gives 4, 3000–3999 gives 3, 0–2999 gives 2, -100 to -1
        // gives 1, and null or anything below -100 gives 0. Example: -50 gives 1.
        status == null -> 0
        status >= 4000L -> 4
        status >= 3000L -> 3
        status >= 0 -> 2
        status >= -100 -> 1
        else -> 0
    }

    /**
     * 统一判断物品状态是否可用（状态不小于 -100）
     */
    private fun isStatusUsable(status: Long?): Boolean {
        // A null status is never usable. The -100 bound is inclusive and is the same cutoff
        // handleQuery uses when it filters items.
        if (status == null) return false
        return status >= -100
    }

    /**
     * A null or blank requested name matches every item.
     */
    private fun matchesItemName(item: Item, requestedName: String?): Boolean {
        if (requestedName.isNullOrBlank()) return true
        // Whole-name, case-insensitive equality with no substring match: "milk" matches "Milk" but
        // not "Milk powder".
        return item.name.equals(requestedName, ignoreCase = true)
    }

    /**
     * 处理 QUERY 模式：根据配置查询不同条件的物品
     */
    private suspend fun handleQuery(openId: String, message: String): ChatResult {
        LogUtil.logger.debug("IntentAI", "开始处理查询意图: $message")
        // One message can yield several query intents; each is answered as its own section of the
        // reply.
        val aiQueryResult = aiService.parseQueryIntent(message)
        // As with entry, the raw response is returned when no query was recognized.
        if (aiQueryResult.queries.isEmpty()) {
            LogUtil.logger.debug("IntentAI", "没有识别到查询指令")
            return ChatResult(replyText = "没有识别到查询指令。", jsonPayload = aiQueryResult.rawResponse)
        }

        LogUtil.logger.debug("IntentAI", "识别到 ${aiQueryResult.queries.size} 个查询意图")

        // Categories are loaded and indexed once and shared by every query's category and position
        // filters.
        val allCategories = categoryRepo.getAllCategories()
        val categoryIndexes = categoryRepo.buildIndexes(allCategories)
        val resultBuilder = StringBuilder()
        // The total and the aggregated items span all queries. An item matched by two queries is
        // counted twice here and deduplicated only for the previews.
        var totalResults = 0
        val aggregatedItems = mutableListOf<Item>()

        aiQueryResult.queries.forEachIndexed { index, query ->
            LogUtil.logger.debug("IntentAI", "处理查询意图$index: ${query.queryType}")
            // The condition text is built once per query and repeated in that section's header.
            val conditionDesc = buildConditionDescription(query, categoryIndexes)
            // A missing limit becomes 50, and larger values are capped at 50, e.g. 200 becomes 50.
            val limit = (query.limit ?: 50).coerceAtMost(50)
            // The non-archived items are fetched again for each query and cut to status -100 or
            // above, the same bound as isStatusUsable.
            val allItems = itemRepo.getAllItemsNotArchived().filter { it.status >= -100 }

            // Inside with, bare append calls write to the shared builder, so sections follow one
            // another in query order.
            with(resultBuilder) {
                when (query.queryType) {
                    QueryType.EXPIRE_INFO -> {
                        // Without a day range the window is 9999 days, which in effect means any
                        // future expiry.
                        val daysRange = query.daysRange ?: 9999
                        val nowSec = DateTimeUtils.currentTimeSeconds()
                        // The window is (now, now + days × 86400]. Example: 7 days gives endSec =
                        // now + 604_800. Items already expired, or with no expiry, never match.
                        val endSec = nowSec + daysRange * 86400L
                        LogUtil.logger.debug("IntentAI", "过期查询: days=$daysRange, limit=$limit")
                        // Expiry is filtered first, then name, category and position, then the
                        // list is sorted by soonest expiry and cut to the limit.
                        val items = allItems
                            .filter { item ->
                                item.expiration_date?.let { expTs ->
                                    expTs > nowSec && expTs <= endSec
                                } ?: false
                            }
                            .filter { item ->
                                matchesItemName(item, query.itemName) &&
                                    CategoryFilterManager.matchesCategory(item.category_id, query.itemCategoryId, categoryIndexes, 0L) &&
                                    CategoryFilterManager.matchesPosition(item.location_id, query.locationCategoryId, categoryIndexes)
                            }
                            .sortedBy { it.expiration_date }
                            .take(limit)
                        // Every matched item goes to the previews, including those not listed in
                        // the text.
                        aggregatedItems.addAll(items)
                        val itemCount = items.size
                        totalResults += itemCount

                        append("📅 即将到期（")
                        append(conditionDesc)
                        append("）：")
                        // The header count is the full matched count, up to the limit, not just
                        // the lines shown.
                        append(itemCount)
                        append("个\n")
                        if (itemCount == 0) {
                            append("• 暂无即将到期的物品\n")
                        } else {
                            // At most five items are listed. Example: 8 matches print 5 bullets
                            // plus "还有 3 个".
                            items.take(5).forEach { item ->
                                val expTs = item.expiration_date
                                val expDate = expTs?.let { DateTimeUtils.formatDate(it) } ?: "无到期日期"
                                append("• ").append(item.name)
                                    .append(" - 📅到期: ").append(expDate).append("\n")
                            }
                            if (items.size > 5) {
                                append("• ... 还有 ").append(items.size - 5).append(" 个物品\n")
                            }
                        }
                        // A blank line separates this section from the next one.
                        appendLine()
                    }

                    QueryType.ITEM_LIST -> {
                        LogUtil.logger.debug("IntentAI", "物品清单查询: limit=$limit")

                        // The same three filters apply, ordered by most recently updated first.
                        val items = allItems
                            .filter { item ->
                                matchesItemName(item, query.itemName) &&
                                    CategoryFilterManager.matchesCategory(item.category_id, query.itemCategoryId, categoryIndexes, 0L) &&
                                    CategoryFilterManager.matchesPosition(item.location_id, query.locationCategoryId, categoryIndexes)
                            }
                            .sortedByDescending { it.updated_at }
                            .take(limit)
                        aggregatedItems.addAll(items)
                        val itemCount = items.size
                        totalResults += itemCount

                        append("📦 物品清单（")
                        append(conditionDesc)
                        append("）：")
                        append(itemCount)
                        append("个\n")
                        if (itemCount == 0) {
                            append("• 暂无相关物品\n")
                        } else {
                            // As in the expiry section, only the first five names are listed, with
                            // the rest summarized.
                            items.take(5).forEach { item ->
                                append("• ").append(item.name).append("\n")
                            }
                            if (items.size > 5) {
                                append("• ... 还有 ").append(items.size - 5).append(" 个物品\n")
                            }
                        }
                        appendLine()
                    }

                    QueryType.ITEM_POSITION -> {
                        LogUtil.logger.debug("IntentAI", "物品位置查询: itemName=${query.itemName}")

                        // No sorting is done here, so the order is whatever the repository
                        // returned, cut to the limit.
                        val items = allItems
                            .filter { item ->
                                matchesItemName(item, query.itemName) &&
                                    CategoryFilterManager.matchesCategory(item.category_id, query.itemCategoryId, categoryIndexes, 0L) &&
                                    CategoryFilterManager.matchesPosition(item.location_id, query.locationCategoryId, categoryIndexes)
                            }
                            .take(limit)
                        aggregatedItems.addAll(items)
                        totalResults += items.size

                        // The not-found line quotes the requested name together with the
                        // conditions that were applied.
                        if (items.isEmpty()) {
                            append("❓ 未找到\"")
                            append(query.itemName)
                            append("\"的位置信息（")
                            append(conditionDesc)
                            appendLine("）")
                        } else {
                            append("📍 物品位置查询结果（")
                            append(conditionDesc)
                            append("）：")
                            appendLine()
                            // Unlike the other sections, every matched item is listed, with no cap
                            // at five.
                            items.forEach { item ->
                                val locName = item.location_id?.let { categoryRepo.getCategoryName(it) } ?: "未知"
                                append("• ").append(item.name)
                                    .append(" 在位置: ")
                                    .append("📍").append(locName).appendLine()
                            }
                        }
                        appendLine()
                    }

                    QueryType.LOW_STOCK -> {
                        LogUtil.logger.debug("IntentAI", "库存不足查询: limit=$limit")

                        // Candidates are filtered by name, category and position first; the stock
                        // rules below run only on these.
                        val itemsCandidate = allItems
                            .filter { item ->
                                matchesItemName(item, query.itemName) &&
                                    CategoryFilterManager.matchesCategory(item.category_id, query.itemCategoryId, categoryIndexes, 0L) &&
                                    CategoryFilterManager.matchesPosition(item.location_id, query.locationCategoryId, categoryIndexes)
                            }
                        val itemsReal = itemsCandidate
                            .filter { item ->
                                val total = ProductUnitHelper.calculateStockInBase(item)
                                val remaining = ProductUnitHelper.calculateRemainingStock(item)
                                LogUtil.logger.debug("IntentAI", "库存检查: ${item.name}, 总可用: $total, 剩余: $remaining, 阈值: ${item.min_quantity_threshold}")
                                // Rules are checked in order: remaining at or below a set
                                // threshold; under 20% left but not empty; at most 1 left out of a
                                // total above 1. Example: total 10 and remaining 1.5 is 15%, so it
                                // is flagged. With no threshold, remaining 0 is never flagged.
                                val threshold = item.min_quantity_threshold
                                when {
                                    threshold != null && remaining <= threshold -> true
                                    ProductUnitHelper.computePercentage(remaining, total) < 20.0 && remaining > 0.0 -> true
                                    remaining <= 1.0 && remaining > 0.0 && total > 1.0 -> true
                                    else -> false
                                }
                            }
                            .sortedBy { ProductUnitHelper.calculateRemainingStock(it) }
                            .take(limit)

                        // Sorted by remaining stock, lowest first, with the stock recomputed for
                        // each comparison.
                        if (itemsReal.isNotEmpty()) {
                            val itemCount = itemsReal.size
                            aggregatedItems.addAll(itemsReal)
                            totalResults += itemCount
                            append("⚠️ 库存不足（")
                            append(conditionDesc)
                            append("）：")
                            append(itemCount)
                            append("个\n")
                            // Each line shows the remaining stock and its percentage of the total,
                            // both formatted by NumberFormatUtils.
                            itemsReal.take(5).forEach { item ->
                                val remaining = ProductUnitHelper.calculateRemainingStock(item)
                                val total = ProductUnitHelper.calculateStockInBase(item)
                                val percentage = ProductUnitHelper.computePercentage(remaining, total)
                                append("• ").append(item.name)
                                    .append(" - ")
                                    .append("剩余: ")
                                    .append(NumberFormatUtils.formatDecimal(remaining))
                                    .append(" (")
                                    .append(NumberFormatUtils.formatDecimal(percentage))
                                    .appendLine("%)")
                            }
                            if (itemsReal.size > 5) {
                                append("• ... 还有 ").append(itemsReal.size - 5).append(" 个物品\n")
                            }
                        } else {
                            // When nothing is low, the matched candidates are listed by recent
                            // update instead. They also count toward the total and the previews.
                            val items = itemsCandidate
                                .sortedByDescending { it.updated_at }
                                .take(limit)
                            aggregatedItems.addAll(items)
                            totalResults += items.size
                            append("✅ 未发现库存不足的物品（")
                            append(conditionDesc)
                            append("）。\n")
                            if (items.isNotEmpty()) {
                                append("为您列出相关物品清单（共").append(items.size).appendLine("个）：")
                                items.take(5).forEach { item ->
                                    append("• ").append(item.name).append("\n")
                                }
                                if (items.size > 5) {
                                    append("• ... 还有 ").append(items.size - 5).append(" 个物品\n")
                                }
                            } else {
                                // This line appears only when the name and category filters
                                // matched nothing at all.
                                append("• 暂无相关物品\n")
                            }
                        }
                        appendLine()
                    }
                }
            }
        }

        val resultText = resultBuilder.toString()
        // Blank text means no section wrote anything. A positive total adds a header above the
        // sections. Otherwise the sections go out alone, each showing its zero-result line.
        val summary = when {
            resultText.isBlank() -> "未查询到匹配结果。"
            totalResults > 0 -> "🔍 查询完成，共找到 $totalResults 条相关记录\n\n$resultBuilder"
            else -> resultText
        }

        // 构建预览物品（从查询结果中提取相关物品）
        val previewItems = if (aggregatedItems.isNotEmpty()) {
            // distinctBy keeps the first occurrence of each item_id, so query order decides which
            // copy is kept; the list is capped at 30 previews.
            val relevantItems = aggregatedItems
                .distinctBy { it.item_id }
                .take(30) // 预览最多30个物品
            AIPreviewMapper.toPreviewItems(relevantItems)
        } else {
            emptyList()
        }

        LogUtil.logger.debug("IntentAI", "查询处理完成，总结果数: $totalResults, 预览物品: ${previewItems.size}")

        // The payload pairs the parsed query intents with the preview items.
        val enhancedResult = EnhancedAIResult(
            originalResult = aiQueryResult,
            previewItems = previewItems
        )

        // Serialized the same way as entry, parameterized with the AIQueryIntentResult serializer.
        val queryResultJson = json.encodeToString(
            EnhancedAIResult.serializer(AIQueryIntentResult.serializer()),
            enhancedResult
        )
        return ChatResult(replyText = summary, jsonPayload = queryResultJson)
    }

    /**
     * 处理 USAGE 模式：记录物品使用
     */
    private suspend fun handleUsage(openId: String, message: String): ChatResult {
        LogUtil.logger.debug("IntentAI", "开始处理使用记录意图: $message")
        val aiUsage = aiService.parseUsageIntent(message)
        if (aiUsage.items.isEmpty()) {
            LogUtil.logger.debug("IntentAI", "未识别到使用物品")
            // Positional form: reply text first, then the raw AI response as payload.
            return ChatResult("没有识别到使用的物品。", aiUsage.rawResponse)
        }

        // Loaded once for the whole message, so later mentions see stock as it was before this
        // message. usedItemIds keeps an item from being chosen twice, and a repeated name moves on
        // to another item.
        val allItems = itemRepo.getAllItemsNotArchived()
        val results = mutableListOf<String>()
        val skipped = mutableListOf<String>()
        var successCount = 0
        // The model's usage details, or the whole message when absent, become the notes on every
        // record written below.
        val usageNotes = aiUsage.usageDetails ?: message
        val usedItemIds = mutableSetOf<String>()
        val itemsForPreview = mutableListOf<Item>()

        aiUsage.items.forEach { recognizedItem ->
            val userMention = recognizedItem.itemName

            // 先按用户提到的物品名称筛选候选（忽略大小写的精确匹配）
            val nameCandidates = allItems.filter { item ->
                item.name.equals(userMention, ignoreCase = true) &&
                        item.item_id !in usedItemIds &&
                        isStatusUsable(item.status)
            }
            // Candidates must match the name exactly (ignoring case), be unused in this message,
            // and have a usable status.
            LogUtil.logger.debug("IntentAI", "USAGE 候选初筛: userMention='$userMention', count=${nameCandidates.size}")
            // This loop only logs each candidate's remaining stock; it does not change anything.
            nameCandidates.forEach { candidate ->
                val remaining = ProductUnitHelper.remainingStockOrZero(candidate)
                LogUtil.logger.debug("IntentAI", "候选 -> ${candidate.name} [status=${candidate.status}, updated_at=${candidate.updated_at}, remaining=$remaining]")
            }

            // A mention with no candidate is skipped and does not stop the other mentions.
            if (nameCandidates.isEmpty()) {
                skipped.add("• “${recognizedItem.itemName}” 未找到还可使用的相关物品，无法记录。")
                return@forEach
            }

            // Only candidates that ProductUnitHelper reports as still having stock can be chosen.
            val availableCandidates = nameCandidates.filter { ProductUnitHelper.hasRemainingStock(it) }

            // When none has stock, the candidate with the most remaining is used to explain why.
            // Zero or less reads as used up; otherwise the remaining amount is shown.
            if (availableCandidates.isEmpty()) {
                val bestCandidate = nameCandidates.maxByOrNull { ProductUnitHelper.remainingStockOrZero(it) }
                val bestRemaining = bestCandidate?.let { ProductUnitHelper.remainingStockOrZero(it) } ?: 0.0
                val remainingDisplay = bestCandidate?.let { ProductUnitHelper.formatRemainingStock(it) } ?: "0"
                val reason = if (bestRemaining <= 0.0) {
                    "已用完，无法记录。"
                } else {
                    "仅剩 $remainingDisplay，无法满足本次使用。"
                }
                val displayName = bestCandidate?.name ?: recognizedItem.itemName
                skipped.add("• “$displayName” $reason")
                LogUtil.logger.warn("IntentAI", "USAGE 无足够库存: ${recognizedItem.itemName}, 剩余=$remainingDisplay")
                return@forEach
            }
            // choosePreferredItem applies its own status and stock filter, so it can still return
            // null.
            val chosen = choosePreferredItem(availableCandidates)
            if (chosen == null) {
                skipped.add("• “${recognizedItem.itemName}” 暂无满足条件的在库物品，无法记录。")
                return@forEach
            }
            // The model's relative time (a delta and a unit) becomes Unix seconds. That value is
            // used for the record time, the record id and the item's updated_at.
            val usedTime = DateTimeUtils.relativeTimeToUnix(recognizedItem.usedTimeDelta, recognizedItem.usedTimeUnit)
            val usedTimeText = DateTimeUtils.formatDateTime(usedTime)
            LogUtil.logger.debug("IntentAI", "USAGE 选中: ${chosen.name} [status=${chosen.status}]，"+
                "时间=$usedTimeText, delta=${recognizedItem.usedTimeDelta} ${recognizedItem.usedTimeUnit}")

            // 按次记录的物品：只记录使用事件，不扣减库存
            if (chosen.use_record_type != 0L) {
                // Items whose use_record_type is not 0 get an event record, defaulting to quantity
                // 1.0 and unit "次", and their stock is not reduced. The record id is
                // "ur_<usedTime>_<item_id>", e.g. "ur_1700000000_abc".
                val eventRecord = UsageRecord(
                    0L,
                    "ur_${usedTime}_${chosen.item_id}",
                    chosen.item_id,
                    recognizedItem.quantity ?: 1.0,
                    recognizedItem.unit ?: "次",
                    "USAGE_EVENT",
                    usageNotes,
                    usedTime,
                    null,
                    null,
                    usedTime,
                    usedTime,
                    0L,
                    null
                )
                itemRepo.insertUsageRecord(eventRecord)
                // Only the status (set to 3000) and updated_at change on the item; quantity_used
                // stays the same.
                itemRepo.updateItem(chosen.copy(status = 3000L, updated_at = usedTime))
                // The reply uses an integer 1 when no quantity was given, so it prints "1" rather
                // than "1.0".
                results.add("• ${chosen.name} x ${recognizedItem.quantity ?: 1}${recognizedItem.unit ?: ""} 📅$usedTimeText")
                itemsForPreview.add(chosen)
                usedItemIds.add(chosen.item_id)
                successCount++
                return@forEach
            }

            // A missing quantity means one unit. Zero or negative amounts are rejected before any
            // write.
            val quantityToDeduct = recognizedItem.quantity ?: 1.0
            if (quantityToDeduct <= 0.0) {
                skipped.add("• “${chosen.name}” 未记录成功：使用数量必须大于0。")
                return@forEach
            }

            // 优先使用AI给出的单位，并验证兼容性
            val itemToLog = chosen
            // Unit priority: the unit the model gave, then the item's usage_unit, then its
            // quantity_unit, then "个". If the item has no usage_unit, usageUnit equals finalUnit
            // and no conversion happens.
            val finalUnit = recognizedItem.unit ?: itemToLog.usage_unit ?: itemToLog.quantity_unit ?: "个"
            val usageUnit = itemToLog.usage_unit ?: finalUnit

            // Incompatible units skip the mention before anything is written.
            if (!ProductUnitHelper.areUnitsCompatible(finalUnit, usageUnit)) {
                skipped.add("• “${itemToLog.name}” 未记录成功：单位“$finalUnit”与库存单位“$usageUnit”不兼容。")
                return@forEach
            }

            // The request is converted into the item's usage unit, in which stock is compared and
            // deducted.
            val quantityInUsageUnit = if (finalUnit == usageUnit) {
                quantityToDeduct
            } else {
                ProductUnitHelper.convertQuantity(quantityToDeduct, finalUnit, usageUnit)
            }

            // Stock is checked again on the chosen item before deducting.
            val currentRemaining = ProductUnitHelper.calculateRemainingStock(itemToLog)
            if (currentRemaining <= 0.0) {
                skipped.add("• “${itemToLog.name}” 当前库存为0，无法记录。")
                return@forEach
            }
            // The deduction is capped at what remains. A shortfall above 1e-6 counts as
            // insufficient, which absorbs floating-point noise. Example: remaining 2 and request 3
            // gives 2 used, insufficient.
            val actualUsedAmount = minOf(currentRemaining, quantityInUsageUnit)
            val insufficient = quantityInUsageUnit - actualUsedAmount > 1e-06
            // 实际用量换算回用户给出的单位
            val usedAmountInUnit = if (finalUnit == usageUnit) {
                actualUsedAmount
            } else {
                ProductUnitHelper.convertQuantity(actualUsedAmount, usageUnit, finalUnit)
            }
            // Example: total 10, already used 7, deducting 3 gives newQuantityUsed 10 and
            // remainingAfter 0. The status becomes -7000; any stock left gives 3000 instead. The
            // remainder is never negative.
            val totalStock = ProductUnitHelper.calculateStockInBase(itemToLog)
            val newQuantityUsed = (itemToLog.quantity_used ?: 0.0) + actualUsedAmount
            val remainingAfter = (totalStock - newQuantityUsed).coerceAtLeast(0.0)
            // The item is updated before the usage record is inserted, and both go through the
            // repository as separate calls.
            itemRepo.updateItem(
                itemToLog.copy(
                    quantity_used = newQuantityUsed,
                    status = if (remainingAfter <= 0.0) -7000L else 3000L,
                    updated_at = usedTime
                )
            )
            // The record stores the amount in the user's unit, with type "CONSUMPTION" and the
            // notes prefixed "[消耗]".
            val usageRecord = UsageRecord(
                0L,
                "ur_${usedTime}_${itemToLog.item_id}",
                itemToLog.item_id,
                usedAmountInUnit,
                finalUnit,
                "CONSUMPTION",
                "[消耗]$usageNotes",
                usedTime,
                null,
                null,
                usedTime,
                usedTime,
                0L,
                null
            )
            itemRepo.insertUsageRecord(usageRecord)
            // A shortfall is logged as a warning with both the requested and the deducted amounts.
            if (insufficient) {
                LogUtil.logger.warn("IntentAI", "请求 $quantityToDeduct$finalUnit，仅扣除剩余 $usedAmountInUnit$finalUnit 并标记用完。")
            } else {
                LogUtil.logger.debug("IntentAI", "记录按用量使用: ${itemToLog.name} 用量: $usedAmountInUnit($finalUnit), 剩余: $remainingAfter")
            }
            // When stock fell short, the reply line explains that only the remainder was used and
            // the item is now marked used up.
            val resultLine = buildString {
                append("• ${itemToLog.name} x ${NumberFormatUtils.formatDecimal(usedAmountInUnit)}$finalUnit 📅$usedTimeText")
                if (insufficient) {
                    append("（库存不足：原计划${NumberFormatUtils.formatDecimal(quantityToDeduct)}$finalUnit，仅剩${NumberFormatUtils.formatDecimal(usedAmountInUnit)}$finalUnit，已自动标记为“已用完”）")
                }
            }
            results.add(resultLine)
            // The pre-update copy is collected, so previews show stock as it was before this
            // usage.
            itemsForPreview.add(itemToLog) // 收集用于预览
            // Marking the id prevents a later mention in the same message from choosing this item
            // again.
            usedItemIds.add(itemToLog.item_id)
            successCount++
        }

        // Three reply shapes: all succeeded; some succeeded, with the skipped reasons appended;
        // none succeeded, listing the reasons.
        val summary = when {
            successCount > 0 && skipped.isEmpty() -> buildString {
                appendLine("已成功记录 $successCount 条:")
                appendLine(results.joinToString("\n"))
            }
            successCount > 0 -> buildString {
                appendLine("已成功记录 $successCount 条:")
                appendLine(results.joinToString("\n"))
                appendLine()
                appendLine("⚠️ 未处理的物品：")
                appendLine(skipped.joinToString("\n"))
            }
            skipped.isNotEmpty() -> buildString {
                appendLine("未记录任何使用。")
                appendLine("原因：")
                appendLine(skipped.joinToString("\n"))
            }
            else -> "未找到匹配的物品。"
        }

        // Newlines become " | " so the summary fits on one log line.
        LogUtil.logger.debug("IntentAI", "使用记录处理完成: $successCount 条记录，失败 ${skipped.size} 项；详情:" + summary.replace("\n", " | "))

        // 将使用过的物品转换为 PreviewItem 以供 UI 预览
        val previewItems = if (itemsForPreview.isNotEmpty()) {
            AIPreviewMapper.toPreviewItems(itemsForPreview)
        } else {
            emptyList()
        }

        LogUtil.logger.debug("IntentAI", "已生成用于预览的物品: ${previewItems.size} 个")

        // 返回增强的结果，包含 AI 原始结果和可预览的物品
        val enhancedResult = EnhancedAIResult(
            originalResult = aiUsage,
            previewItems = previewItems
        )

        // Serialized with the AIUsageIntentResult serializer, like the other two modes.
        val usageResultJson = json.encodeToString(
            EnhancedAIResult.serializer(AIUsageIntentResult.serializer()),
            enhancedResult
        )
        // trim removes the trailing newline that appendLine leaves at the end of the summary.
        return ChatResult(summary.trim(), usageResultJson)
    }


}
