/*
 * Turns free-form user text into structured item data by sending prompts to a chat-completions
 * endpoint and decoding the model's JSON reply. The three parse methods (items, query intents,
 * usage records) share one path: build a prompt, post it through the shared Ktor client, take the
 * first choice's content, clean it, decode it with the json instance below, and resolve category
 * aliases where ids are present. convertToFieldMappings then compares one recognized item with the
 * item being edited and yields FieldMapping entries, each holding display strings plus an apply
 * lambda that copies the new value into an Item. It runs three passes in order: basic fields, date
 * fields, then fields borrowed from the first similar local item.
 */
package com.tc.recordanything.services

import app.catalog.StatusCatalog
import app.catalog.UnitCatalog
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.services.bizutil.CategoryAliasManager
import com.tc.recordanything.services.bizutil.IntentPromptBuilder
import com.tc.recordanything.services.bizutil.appendDedupedInventory
import com.tc.recordanything.services.bizutil.appendExampleSection
import com.tc.recordanything.services.bizutil.appendExtractionTask
import com.tc.recordanything.services.bizutil.appendLocalDataSection
import com.tc.recordanything.services.bizutil.appendOutputRequirements
import com.tc.recordanything.services.bizutil.appendTaskHeader as appendPromptTaskHeader
import com.tc.recordanything.services.bizutil.buildUserInputSection
import com.tc.recordanything.services.bizutil.getPlaceholderId
import com.tc.recordanything.services.model.AIItemRecognition
import com.tc.recordanything.services.model.AIQueryIntentResult
import com.tc.recordanything.services.model.AIUsageIntentResult
import com.tc.recordanything.services.model.ChatCompletionRequest
import com.tc.recordanything.services.model.ChatCompletionResponse
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.services.model.FieldValueType
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.log.LogUtil
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import product.Item
import product.ItemAttribute

/**
 * AI服务类
 * 负责调用AI API进行物品信息解析和智能识别
 *
 * 使用 Ktor 客户端进行 HTTP 请求
 */
class AIService {

    private val itemRepository = ItemRepository() // 物品数据仓库
    /**
     * Used only to turn category and location ids into names for display; the apply lambdas still
     * write the ids, not these names.
     */
    private val categoryRepository = CategoryRepository() // 分类数据仓库
    /**
     * Shared helper behind every "skip when unchanged" decision, the similar-item lookup,
     * attribute loading and the final merge of mapping lists.
     */
    private val fieldMappingService = FieldMappingService() // 字段映射service

    // JSON 序列化工具，配置为忽略未知键和宽松模式
    private val json = Json {
        // Model replies can carry fields the data classes do not declare; ignoring unknown keys
        // keeps such extras from failing decoding.
        ignoreUnknownKeys = true
        // Lenient mode accepts looser JSON, such as unquoted strings, which model output may
        // contain.
        isLenient = true
        // Properties still at their default values are left out when this instance encodes, which
        // shapes the request JSON written to the debug log.
        encodeDefaults = false // 不编码默认值
    }


    /**
     * 查询意图解析提示词构建
     * 使用IntentPromptBuilder构建，失败时使用内置提示词
     *
     * @param userInput 用户输入的文本
     * @return 构建的查询提示词
     */
    private suspend fun buildQueryPrompt(userInput: String): String {
        // The whole user input goes into the debug log before any prompt work starts.
        LogUtil.debug("IntentAI", "开始构建查询提示词，用户输入: $userInput")

        // 使用IntentPromptBuilder构建提示词
        return try {
            // Any exception from IntentPromptBuilder sends control to the catch block, so a
            // builder failure never reaches parseQueryIntent; it only changes which prompt is
            // sent.
            val intentPromptBuilder = IntentPromptBuilder
            intentPromptBuilder.buildIntentPrompt(userInput)
        } catch (e: Exception) {
            // The exception is logged with its stack trace and then swallowed; the fallback prompt
            // below is returned instead.
            LogUtil.errorWithThrowable("IntentAI", "构建查询提示词失败，使用降级方案: ${e.message}", e)
            // 降级方案：使用简单的内置提示词
            val prompt = StringBuilder()
            // The fallback uses this class's own appendTaskHeader, not the imported
            // appendPromptTaskHeader, then adds a fixed instruction and the quoted user text.
            appendTaskHeader(prompt)
            prompt.append("\n# 任务：从用户输入的文本中识别查询类型与过滤条件，并返回严格JSON数组\n")
            prompt.append("用户输入：\"$userInput\"\n")
            // The field names in this one-line template match the RecognizedQuery properties that
            // parseQueryIntent reads, so a reply that follows it decodes into that list; daysRange
            // 30 is only a sample value shown to the model.
            prompt.append("返回格式：[{\"queryType\":\"EXPIRE_INFO|ITEM_LIST|ITEM_POSITION|LOW_STOCK\",\"itemName\":\"\",\"itemCategoryId\":\"\",\"locationCategoryId\":\"\",\"daysRange\":30}]\n")
            prompt.toString()
        }
    }


    /**
     * Writes the extraction header and a note on the four query types into a scratch builder, then
     * appends that text to the caller's builder in one call. Only the fallback path of
     * buildQueryPrompt uses it.
     */
    private fun appendTaskHeader(stringBuilder: StringBuilder) {
        with(StringBuilder()) {
            append("# 物品信息提取任务\n")
            append("# 你现在作为一个物品管理入库人员，从用户输入的意图文本中提取重要信息，并且根据背景信息识别需要填写的字段和对应的值\n")
            append("\n# 如果是查询类任务，请参考专门的查询意图解析提示词\n")
            append("# 查询类型包括：EXPIRE_INFO(查过期), ITEM_LIST(查清单), ITEM_POSITION(查位置), LOW_STOCK(查库存不足)\n")
            // Inside with, this is the scratch builder, so its whole content goes to the caller's
            // builder here.
            stringBuilder.append(this)
        }
    }

    /**
     * 构建解析"使用记录"语句的提示词
     * 例如："我今天穿了白色短袖、带了红色帽子、除了棕色皮鞋，穿了休闲西服A款" -> 返回多条使用记录，每条含 itemName/quantity/unit/usedTimeString/usedTimeDelta/usedTimeUnit/usageDetails
     */
    private suspend fun buildUsagePrompt(userInput: String): String {
        // Builds the usage-record prompt in a fixed order: header, stored inventory, field schema,
        // time rules, multi-item rules, the current time, known units, worked examples, and
        // finally the user text.
        val prompt = StringBuilder()
        // The imported header is aliased because this class has its own appendTaskHeader taking a
        // StringBuilder; in Kotlin a member function wins over an imported top-level function with
        // the same signature, so without the alias this call would reach the member.
        appendPromptTaskHeader(prompt)
        // 注入仓库中的物品清单，供提取与匹配参考
        appendDedupedInventory(prompt, null)
        // The requested reply is a JSON object holding an items array plus usageDetails, which is
        // the shape parseUsageIntent decodes into AIUsageIntentResult. Unlike the item and query
        // prompts, the top level is not an array.
        prompt.append("\n# 任务：识别一句话中提到的所有物品的穿戴/消耗/使用/食用事件，可能有多个物品，请全部提取。\n")
        prompt.append("返回JSON对象，字段结构：\n")
        prompt.append("items: [{\n")
        prompt.append("  itemName,                  // 物品名\n")
        prompt.append("  quantity(默认1),           // 数量（按次或按消耗量）\n")
        prompt.append("  unit(默认\"次或单位\"),     // 单位（如 次/件/双/瓶/包/片/ml/g/kg/L/袋/盒...）\n")
        prompt.append("  usedTimeString,            // 原时间文本（如 今天、昨天、3小时前、刚刚、上午、2025-04-01、18:30 等）\n")
        // Sign convention for the offset: negative means past, 0 now or today, positive future.
        // For example, "3小时前" should come back as usedTimeDelta -3 with usedTimeUnit hour.
        prompt.append("  usedTimeDelta,             // 与当前时间的差值（负数=过去，0=当前/今天，正数=未来）\n")
        prompt.append("  usedTimeUnit               // 差值单位（day/hour/minute/week/month/year/second）\n")
        prompt.append("}],\n")
        prompt.append("usageDetails: 原始描述\n")
        // Only relative offsets are requested, so turning usedTimeDelta and usedTimeUnit into an
        // absolute time is left to whoever consumes the result.
        prompt.append("\n# 时间规则：\n")
        prompt.append("- 只输出相对当前的时间差值与单位，不要输出绝对时间戳或日期；\n")
        prompt.append("- 示例：\"7天前\" => usedTimeDelta=-7, usedTimeUnit=day；\"1小时前\" => -1 hour；\"刚刚\" => 0 minute；\n")
        prompt.append("- 显式日期或时间（如 2025-04-01、2025-04-01 18:30、18:30、上午/下午/凌晨）也转换为相对差值；若无法精确，优先按 day 维度；\n")
        prompt.append("- 中文单位也可以输出为英文标准单位，如 小时->hour、分钟->minute、天->day、周->week、月->month、年->year。\n")
        prompt.append("\n# 多物品要求：\n")
        prompt.append("- 一句话可能有多个物品（并列、分别、除了、还、也、都...），请每个物品独立输出一个对象；\n")
        prompt.append("- 每个物品都填写完整字段（itemName/quantity/unit/usedTimeString/usedTimeDelta/usedTimeUnit）。\n")
        // 注入当前时间
        val nowSec = DateTimeUtils.currentTimeSeconds()
        // The formatted current time is written into the prompt so the model can turn explicit
        // dates and clock times into offsets relative to now.
        prompt.append("【当前时间】:${DateTimeUtils.formatTimestamp(nowSec)}\n")
        // 注入已知单位组合，供AI参考
        prompt.append("【已知使用单位组合如下】:${UnitCatalog.unitGroups}\n")

        // 多物品示例
        prompt.append("\n【用法示例 - 衣服（按次使用）】:\n")
        // Each example pairs one user sentence with one object per mentioned thing, showing its
        // unit and time offset. Every example repeats the original sentence as usageDetails.
        prompt.append("用户：我今天穿了白色短袖、带了红色帽子、除了棕色皮鞋，穿了休闲西服A款\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"白色短袖\",\"quantity\":1,\"unit\":\"件\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"红色帽子\",\"quantity\":1,\"unit\":\"顶\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"棕色皮鞋\",\"quantity\":1,\"unit\":\"双\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"休闲西服A款\",\"quantity\":1,\"unit\":\"件\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"}\n")
        prompt.append("],\"usageDetails\":\"我今天穿了白色短袖、带了红色帽子、除了棕色皮鞋，穿了休闲西服A款\"}\n")

        prompt.append("\n【用法示例 - 电子产品（按次使用/按时长）】:\n")
        prompt.append("用户：我昨天下午用了蓝牙耳机，今天手机充电30分钟，还用了一次鼠标\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"蓝牙耳机\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"昨天下午\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"day\"},\n")
        // A duration can be carried as quantity plus a time unit: 30 minutes of charging becomes
        // quantity 30 with unit minute, while usedTimeDelta still says when it happened.
        prompt.append("{\"itemName\":\"手机充电\",\"quantity\":30,\"unit\":\"minute\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"鼠标\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"}\n")
        prompt.append("],\"usageDetails\":\"我昨天下午用了蓝牙耳机，今天手机充电30分钟，还用了一次鼠标\"}\n")

        prompt.append("\n【用法示例 - 菜品（按次食用）】:\n")
        prompt.append("用户：我今天吃了宫保鸡丁一份和米饭一碗，昨晚喝了牛肉汤\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"宫保鸡丁\",\"quantity\":1,\"unit\":\"份\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"米饭\",\"quantity\":1,\"unit\":\"碗\",\"usedTimeString\":\"今天\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"牛肉汤\",\"quantity\":1,\"unit\":\"碗\",\"usedTimeString\":\"昨晚\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"day\"}\n")
        prompt.append("],\"usageDetails\":\"我今天吃了宫保鸡丁一份和米饭一碗，昨晚喝了牛肉汤\"}\n")

        prompt.append("\n【用法示例 - 消耗量（按使用量使用）】:\n")
        prompt.append("用户：我前天用了500毫升消毒液和2片维生素片，刚刚用了100克洗衣粉\n")
        prompt.append("返回：{\"items\":[\n")
        // Consumption amounts go into quantity in the consumable's own unit, e.g. 500毫升 becomes
        // quantity 500 with unit ml.
        prompt.append("{\"itemName\":\"消毒液\",\"quantity\":500,\"unit\":\"ml\",\"usedTimeString\":\"前天\",\"usedTimeDelta\":-2,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"维生素片\",\"quantity\":2,\"unit\":\"片\",\"usedTimeString\":\"前天\",\"usedTimeDelta\":-2,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"洗衣粉\",\"quantity\":100,\"unit\":\"g\",\"usedTimeString\":\"刚刚\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"minute\"}\n")
        prompt.append("],\"usageDetails\":\"我前天用了500毫升消毒液和2片维生素片，刚刚用了100克洗衣粉\"}\n")

        prompt.append("\n【用法示例 - 饮品/零食（按数量/包装）】:\n")
        prompt.append("用户：我一小时前喝了两瓶矿泉水，又吃了一包薯片\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"矿泉水\",\"quantity\":2,\"unit\":\"瓶\",\"usedTimeString\":\"一小时前\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"hour\"},\n")
        prompt.append("{\"itemName\":\"薯片\",\"quantity\":1,\"unit\":\"包\",\"usedTimeString\":\"一小时前\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"hour\"}\n")
        prompt.append("],\"usageDetails\":\"我一小时前喝了两瓶矿泉水，又吃了一包薯片\"}\n")

        prompt.append("\n【用法示例 - 显式日期/时间文本】:\n")
        prompt.append("用户：我在2025-04-01 20:30穿了蓝色外套，今天上午用了相机，18:30吃了晚饭\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"蓝色外套\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"2025-04-01 20:30\",\"usedTimeDelta\":-X,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"相机\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"今天上午\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"晚饭\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"18:30\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"}\n")
        prompt.append("],\"usageDetails\":\"我在2025-04-01 20:30穿了蓝色外套，今天上午用了相机，18:30吃了晚饭\"}\n")
        prompt.append("说明：对于显式日期时间，若无法精确换算，请按day维度给出usedTimeDelta（-X day）。\n")

        prompt.append("\n【用法示例 - 周/月/年】:\n")
        prompt.append("用户：上周六穿了风衣，本周一用了笔记本电脑两次，上个月喝了三盒酸奶，去年用过一次单反\n")
        prompt.append("返回：{\"items\":[\n")
        prompt.append("{\"itemName\":\"风衣\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"上周六\",\"usedTimeDelta\":-7,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"笔记本电脑\",\"quantity\":2,\"unit\":\"次\",\"usedTimeString\":\"本周一\",\"usedTimeDelta\":0,\"usedTimeUnit\":\"day\"},\n")
        prompt.append("{\"itemName\":\"酸奶\",\"quantity\":3,\"unit\":\"盒\",\"usedTimeString\":\"上个月\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"month\"},\n")
        prompt.append("{\"itemName\":\"单反\",\"quantity\":1,\"unit\":\"次\",\"usedTimeString\":\"去年\",\"usedTimeDelta\":-1,\"usedTimeUnit\":\"year\"}\n")
        prompt.append("],\"usageDetails\":\"上周六穿了风衣，本周一用了笔记本电脑两次，上个月喝了三盒酸奶，去年用过一次单反\"}\n")

        // The user's text comes last, after all rules and examples, wrapped in quotes; quotes
        // inside the user's text are not escaped.
        prompt.append("\n# 只返回JSON，不要解释：\n")
        prompt.append("用户输入：\"$userInput\"\n")
        return prompt.toString()
    }

    /**
     * 将AI识别结果转换为字段映射列表
     * 对比新旧值，只显示真正发生变化的字段
     *
     * 场景A: 如果unit_conversion_rate为空 → quantity为可使用量，购买值为quantity *1
     * 场景B: 如果unit_conversion_rate不为空 → quantity为购买数量，即最低购买数量，complexQuantityUnit使用unitPerStorage进行计算映射
     *
     * @param recognized AI识别结果
     * @param currentItem 当前物品（编辑模式）
     * @param tempFieldMappings 临时字段映射（用户自定义的新字段）
     * @return 字段映射列表
     */
    suspend fun convertToFieldMappings(
        recognized: AIItemRecognition.RecognizedItem,
        currentItem: Item?,
        tempFieldMappings: List<ItemAttribute>
    ): List<FieldMapping> {
        // basic and date fields append to this same list. The local-item pass then merges extra
        // fields into it, so each later pass sees earlier entries only through this shared list.
        val fieldMappings = mutableListOf<FieldMapping>()
        LogUtil.debug("IntentAI", "开始转换AI识别结果到字段映射")
        LogUtil.debug("IntentAI", "识别结果: $recognized")

        // 1. 生成基础字段映射
        generateBasicFields(recognized, currentItem, fieldMappings)
        LogUtil.debug("IntentAI", "基础字段映射生成完成: ${fieldMappings.size}个字段")

        // 2. 生成日期相关字段
        generateDateFields(recognized, currentItem, fieldMappings)

        // 3. 查找本地物品并增强字段映射
        val finalMappings = enhanceFieldMappingsWithLocalItem(
            fieldMappings,
            recognized,
            currentItem,
            tempFieldMappings
        )
        LogUtil.debug("IntentAI", "最终字段映射: ${finalMappings.size}个字段")
        return finalMappings
    }

    /**
     * 从AI识别物品相应地生成物品的分类字段
     * 因为itemCategoryId没有唯一性，所以需要从数据库查询
     *
     * @param aiItemCategoryId AI给出的物品id
     * @param currentItemCategoryId 当前物品的id
     * @return 分类字段映射，id未识别或处理失败时返回null
     */
    private suspend fun createItemCategoryFieldFromAI(
        aiItemCategoryId: String,
        currentItemCategoryId: String?
    ): FieldMapping? {
        // Called from generateBasicFields with a non-blank id that has already been resolved
        // through CategoryAliasManager during parsing.
        LogUtil.debug("IntentAI", "创建AI物品分类字段: ID=$aiItemCategoryId, 当前=$currentItemCategoryId")

        // 如果id未识别,返回null (不显示此字段)
        if (aiItemCategoryId == getPlaceholderId()) {
            // An id equal to getPlaceholderId() marks a category the model could not recognize;
            // returning null makes the caller skip the field.
            return null
        }

        // Repository failures are caught below and also yield null, so a category problem drops
        // only this field and never aborts the conversion.
        try {
            // 通过CategoryRepository将ID转换为分类名称
            // 将ID转为名称
            val newValueName = categoryRepository.getCategoryName(aiItemCategoryId) ?: aiItemCategoryId
            // The current side shows 未设置 both when there is no current id and when that id has no
            // stored name.
            val currentValueName = currentItemCategoryId?.let {
                categoryRepository.getCategoryName(it) ?: "未设置"
            } ?: "未设置"

            LogUtil.debug("IntentAI", "分类名称转换: $aiItemCategoryId -> $newValueName, 当前: $currentItemCategoryId -> $currentValueName")

            // Display uses names, but apply writes the id from the model and ignores hasChanged.
            // For example, id "c12" named 食品 shows 食品 yet stores category_id "c12".
            return FieldMapping(
                key = "category",
                displayName = "物品分类",
                desc = "来自AI识别",
                currentValue = currentValueName,
                newValue = newValueName,
                apply = { item, hasChanged ->
                    item.copy(category_id = aiItemCategoryId)  // 使用原ID对象更新Item对象
                },
                valueType = FieldValueType.TEXT
            )
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "创建物品分类字段失败: ${e.message}", e)
            return null
        }
    }

    /**
     * 从AI识别物品相应地生成物品的位置字段
     * 因为locationCategoryId没有唯一性，所以需要从数据库查询
     *
     * @param aiLocationCategoryId AI给出的位置id
     * @param currentLocationCategoryId 当前物品的位置id
     * @return 位置字段映射，id未识别或处理失败时返回null
     */
    private suspend fun createLocationCategoryFieldFromAI(
        aiLocationCategoryId: String,
        currentLocationCategoryId: String?
    ): FieldMapping? {
        // Follows the same steps as createItemCategoryFieldFromAI, but for the item's location_id
        // under the key location.
        LogUtil.debug("IntentAI", "创建AI位置分类字段: ID=$aiLocationCategoryId, 当前=$currentLocationCategoryId")

        // 如果id未识别,返回null（不显示此字段）
        if (aiLocationCategoryId == getPlaceholderId()) {
            return null
        }

        try {
            // 通过CategoryRepository将ID转换为分类名称
            // 将ID转为名称
            val newValueName = categoryRepository.getCategoryName(aiLocationCategoryId) ?: aiLocationCategoryId
            val currentValueName = currentLocationCategoryId?.let {
                categoryRepository.getCategoryName(it) ?: "未设置"
            } ?: "未设置"

            LogUtil.debug("IntentAI", "位置名称转换: $aiLocationCategoryId -> $newValueName, 当前: $currentLocationCategoryId -> $currentValueName")

            // The user sees location names, while apply stores the model's id in location_id.
            return FieldMapping(
                key = "location",
                displayName = "存放位置",
                desc = "来自AI识别",
                currentValue = currentValueName,
                newValue = newValueName,
                apply = { item, hasChanged ->
                    item.copy(location_id = aiLocationCategoryId)  // 使用原ID对象更新Item对象
                },
                valueType = FieldValueType.TEXT
            )
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "创建位置分类字段失败: ${e.message}", e)
            return null
        }
    }


    /**
     * Always returns a mapping. It is used for a price inherited from a local item, and desc names
     * the record the price came from.
     */
    private fun createPriceField(
        itemName: String?,
        newPrice: Double,
        currentPrice: Double
    ): FieldMapping {
        // Both sides are formatted from Double with a ¥ prefix, so 12 shows as ¥12.0;
        // generateConditionFields compares these formatted strings.
        return FieldMapping(
            key = "price",
            displayName = "价格",
            desc = "来自记录[${itemName}]",
            currentValue = "¥${currentPrice}",
            newValue = "¥${newPrice}",
            apply = { item, hasChanged ->
                item.copy(
                    price = newPrice
                )
            },
            valueType = FieldValueType.CURRENCY
        )
    }

    /**
     * 增强字段映射，尝试找到本地相似物品
     * 在不完整识别下，补充物品默认属性
     */
    private suspend fun enhanceFieldMappingsWithLocalItem(
        fieldMappings: MutableList<FieldMapping>,
        recognized: AIItemRecognition.RecognizedItem,
        currentItem: Item?,
        tempFieldMappings: List<ItemAttribute>
    ): List<FieldMapping> {
        // Best-effort third pass: it adds defaults taken from a stored item with a similar name,
        // for cases where the model's recognition was incomplete.
        LogUtil.debug("IntentAI", "开始增强字段映射：查找本地相似物品")

        val mappingService = fieldMappingService

        // Any exception from the lookup, attribute loading or merging is logged, and the
        // unenhanced list is returned.
        try {
            // 根据物品名称查找相似的本地物品
            val similarItems = mappingService.findLocalSimilarItems(recognized.itemName)
            LogUtil.debug("IntentAI", "找到 ${similarItems.size} 个本地相似物品")

            if (similarItems.isNotEmpty()) {
                // Only the first similar item is used; the order of the list is decided by
                // findLocalSimilarItems.
                val localItem = similarItems.first() // 取第一个

                // 加载本地物品的属性
                val localAttributes = mappingService.getItemAttributes(localItem.item_id)

                // The extra mappings are collected in a fixed order: force-add fields from the
                // local item, then the inherited price, then fields built from the local item's
                // attributes together with tempFieldMappings.
                val newMappings =
                    generateForceAddFields(localItem, currentItem) + generateConditionFields(
                        recognized,
                        localItem,
                        currentItem
                    ) + mappingService.buildAttributeFields(localAttributes, tempFieldMappings)

                // mergeFieldMappings decides how keys that appear in both lists are resolved; this
                // method only reports the size difference.
                val merged = mappingService.mergeFieldMappings(
                    fieldMappings,
                    newMappings
                )
                // For example, five AI fields merged into a seven-entry result log 2 added.
                val added = merged.size - fieldMappings.size
                LogUtil.debug(
                    "IntentAI",
                    "字段映射增强完成，新增(经去重) ${added} 个字段，总计 ${merged.size} 个"
                )
                return merged
            }
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "本地物品匹配失败: ${e.message}", e)
        }

        // Reached when no similar item exists or an exception was caught above.
        return fieldMappings
    }

    /**
     * Handles each recognized value on its own: null or blank values are skipped, and the current
     * value (or a default text when there is no current item) is compared as a string through
     * isValueUnchanged. Only values that differ add a mapping. Exceptions are caught only around
     * the category and location steps, so a failure anywhere else propagates to
     * convertToFieldMappings.
     */
    private suspend fun generateBasicFields(
        recognized: AIItemRecognition.RecognizedItem,
        currentItem: Item?,
        fieldMappings: MutableList<FieldMapping>
    ) {
        LogUtil.debug("IntentAI", "开始生成基础字段映射")
        // 物品名称
        recognized.itemName?.takeIf { it.isNotBlank() }?.let { newItemName ->
            val currentValue = currentItem?.name ?: "未设置"
            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentValue, newItemName)) {
                // apply ignores its second argument and always writes the recognized name.
                fieldMappings.add(FieldMapping(
                    key = "name",
                    displayName = "物品名称",
                    currentValue = currentValue,
                    newValue = newItemName,
                    apply = { item, _ -> item.copy(
                        name = newItemName
                    ) }
                ))
                LogUtil.debug("IntentAI", "识别到物品名称: $newItemName")
            } else {
                LogUtil.debug("IntentAI", "跳过物品名称: 新旧值相同")
            }
        }

        // 物品类型
        recognized.itemType?.let { newItemType ->
            val newItemTypeLong = newItemType.toLong()
            // A missing current item counts as type 0, so recognizing type 0 on a new item adds no
            // mapping.
            val currentItemType = currentItem?.item_type_id ?: 0L
            if (currentItemType != newItemTypeLong) {  // 只有当值真正不同时才显示
                // Both sides are shown as StatusCatalog names, while apply stores the numeric type
                // id.
                fieldMappings.add(FieldMapping(
                    key = "item_type",
                    displayName = "物品类型",
                    currentValue = StatusCatalog.getCategoryName(currentItemType),
                    newValue = StatusCatalog.getCategoryName(newItemTypeLong),
                    apply = { item, _ -> item.copy(
                            item_type_id = newItemTypeLong
                        ) },
                    valueType = FieldValueType.TEXT
                ))
                LogUtil.debug("IntentAI", "识别到物品类型: $newItemTypeLong")
            } else {
                LogUtil.debug("IntentAI", "跳过物品类型: 新旧值相同")
            }
        }

        // 判断复合单位场景：storageUnit有值 OR storageQuantity有效
        val hasStorageUnit = !recognized.storageUnit.isNullOrBlank()
        // A storageQuantity of 0 or less counts as absent here, just like null.
        val hasStorageQuantity = recognized.storageQuantity != null && recognized.storageQuantity > 0

        // For example, a storageUnit of 盒 means quantity is not mapped here; with no storageUnit
        // and no storageQuantity, a quantity of 6 becomes unit_conversion_rate 6.0 under the key
        // quantity.
        if (hasStorageUnit || hasStorageQuantity) {
            // 场景B: 复合单位拆零 - quantity字段(原值)仅作为辅助值，不直接写入DB
            // 实际的库存计算由complexQuantityUnit字段的updateField统一处理
            LogUtil.debug("IntentAI", "复合单位场景：quantity字段(${recognized.quantity})仅为辅助值，不直接写入DB")
        } else {
            // 场景A: 直接可使用量模式 - quantity作为可使用量(unit_conversion_rate)
            recognized.quantity?.let { newQuantity ->
                val newQuantityValue = newQuantity.toDouble()
                // With no current rate, the current side is the text "1".
                val currentQuantity = currentItem?.unit_conversion_rate?.toString() ?: "1"
                // The new value is formatted from Double, e.g. 6 becomes "6.0"; whether "1" and
                // "1.0" count as equal is up to isValueUnchanged.
                val newQuantityStr = newQuantityValue.toString()
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentQuantity, newQuantityStr)) {
                    fieldMappings.add(FieldMapping(
                        key = "quantity",
                        displayName = "可使用量",
                        currentValue = currentQuantity,
                        newValue = newQuantityStr,
                        apply = { item, _ -> item.copy(
                            unit_conversion_rate = newQuantityValue
                        ) },
                        valueType = FieldValueType.NUMBER
                    ))
                    LogUtil.debug("IntentAI", "场景A - 识别到可使用量: $newQuantityValue -> unit_conversion_rate")
                } else {
                    LogUtil.debug("IntentAI", "场景A - 跳过可使用量: 新旧值相同")
                }
            }
        }

        // 单位
        recognized.unit?.takeIf { it.isNotBlank() }?.let { unit ->
            val normalized = UnitCatalog.normalizeUnit(unit)
            // Both the comparison and the stored usage_unit use the normalized unit; the log line
            // keeps the raw text beside it.
            val currentValue = currentItem?.usage_unit ?: "未设置"
            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentValue, normalized)) {
                fieldMappings.add(FieldMapping(
                    key = "quantity_unit",
                    displayName = "使用单位",
                    currentValue = currentValue,
                    newValue = normalized,
                    apply = { item, _ -> item.copy(
                        usage_unit = normalized
                    ) },
                    valueType = FieldValueType.UNIT
                ))
                LogUtil.debug("IntentAI", "识别到使用单位: $unit -> $normalized -> usage_unit")
            } else {
                LogUtil.debug("IntentAI", "跳过使用单位: 新旧值相同")
            }
        }

        // 价格
        recognized.price?.let { newPrice ->
            val newPriceValue = newPrice.toDouble()
            // 只处理价格大于0.0的情况
            if (newPriceValue > 0.0) {
                // Prices of 0 or less were already dropped above, and a missing current price is
                // shown as 0.0.
                val currentPrice = currentItem?.price?.toString() ?: "0.0"
                val newPriceStr = newPriceValue.toString()
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentPrice, newPriceStr)) {
                    // generateConditionFields adds a price only when recognized.price is null, so
                    // a price from the model and an inherited price never both come from this
                    // class.
                    fieldMappings.add(FieldMapping(
                        key = "price",
                        displayName = "价格",
                        currentValue = "¥${currentPrice}",
                        newValue = "¥${newPriceValue}",
                        apply = { item, _ -> item.copy(
                            price = newPriceValue
                        ) },
                        valueType = FieldValueType.CURRENCY
                    ))
                    LogUtil.debug("IntentAI", "识别到价格: $newPriceValue")
                } else {
                    LogUtil.debug("IntentAI", "跳过价格: 新旧值相同")
                }
            }
        }

        // 物品分类（通过物品ID）
        recognized.itemCategoryId?.takeIf { it.isNotBlank() }?.let { categoryId ->
            LogUtil.debug("IntentAI", "开始处理物品分类ID: $categoryId")
            // The try confines any failure in the name lookup or the comparison to this field
            // alone.
            try {
                // 查询分类名称
                val currentCategoryId = currentItem?.category_id
                val categoryField = createItemCategoryFieldFromAI(categoryId, currentCategoryId)
                // The unchanged test compares category names, not ids.
                if (categoryField != null && !fieldMappingService.isValueUnchanged(categoryField.currentValue, categoryField.newValue)) {
                    fieldMappings.add(categoryField)
                    LogUtil.debug("IntentAI", "添加物品分类字段: ${categoryField.displayName}")
                } else {
                    LogUtil.debug("IntentAI", "跳过物品分类: 新旧值相同或字段为空")
                }
            } catch (e: Exception) {
                LogUtil.errorWithThrowable("IntentAI", "处理物品分类字段失败: ${e.message}", e)
            }
        }

        // 位置分类（通过位置ID）
        recognized.locationCategoryId?.takeIf { it.isNotBlank() }?.let { locationId ->
            LogUtil.debug("IntentAI", "开始处理位置分类ID: $locationId")
            try {
                // 查询位置分类名称
                val currentLocationId = currentItem?.location_id
                val locationField = createLocationCategoryFieldFromAI(locationId, currentLocationId)
                // Same as the category step: names are compared, and a null result from
                // createLocationCategoryFieldFromAI skips the field.
                if (locationField != null && !fieldMappingService.isValueUnchanged(locationField.currentValue, locationField.newValue)) {
                    fieldMappings.add(locationField)
                    LogUtil.debug("IntentAI", "添加位置分类字段: ${locationField.displayName}")
                } else {
                    LogUtil.debug("IntentAI", "跳过位置分类: 新旧值相同或字段为空")
                }
            } catch (e: Exception) {
                LogUtil.errorWithThrowable("IntentAI", "处理位置分类字段失败: ${e.message}", e)
            }
        }

        // 购买日期
        recognized.purchaseDate?.takeIf { it.isNotBlank() }?.let { purchaseDate ->
            val newPurchaseDateSeconds = DateTimeUtils.parseToUnixSeconds(purchaseDate)
            // A parse result of 0 or less counts as a failure, and the purchase date is dropped
            // without a log line.
            if (newPurchaseDateSeconds > 0L) {
                val currentPurchaseDateSeconds = currentItem?.purchase_date ?: 0L
                var currentPurchaseDate = DateTimeUtils.formatDate(currentPurchaseDateSeconds)
                // An empty formatted current date is shown as 未设置.
                if (currentPurchaseDate == "") {
                    currentPurchaseDate = "未设置"
                }
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentPurchaseDate, purchaseDate)) {
                    // newValue shows the model's original date text, while apply stores the parsed
                    // Unix seconds.
                    fieldMappings.add(FieldMapping(
                        key = "purchase_date",
                        displayName = "购买日期",
                        currentValue = currentPurchaseDate,
                        newValue = purchaseDate,
                        apply = { item, _ -> item.copy(
                            purchase_date = newPurchaseDateSeconds
                        ) },
                        valueType = FieldValueType.DATE
                    ))
                    LogUtil.debug("IntentAI", "识别到购买日期: $purchaseDate")                }
            }
        }

        // 物品备注
        recognized.description?.takeIf { it.isNotBlank() }?.let { description ->
            val currentDescription = currentItem?.description ?: ""
            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentDescription, description)) {
                // The comparison above used the raw description, which is empty when unset; only
                // the display swaps a blank one for 未设置.
                fieldMappings.add(FieldMapping(
                    key = "description",
                    displayName = "物品备注",
                    currentValue = currentDescription.ifBlank { "未设置" },
                    newValue = description,
                    apply = { item, _ -> item.copy(
                        description = description
                    ) },
                    valueType = FieldValueType.TEXT
                ))
                LogUtil.debug("IntentAI", "识别到物品备注: $description")
            }
        }

        // 储存单位
        recognized.storageUnit?.takeIf { it.isNotBlank() }?.let { storageUnit ->
            val normalizedStorageUnit = UnitCatalog.normalizeUnit(storageUnit)
            // The storage unit is written to quantity_unit, which is separate from usage_unit, the
            // field written by the plain unit step.
            val currentStorageUnit = currentItem?.quantity_unit ?: "未设置"
            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentStorageUnit, normalizedStorageUnit)) {
                fieldMappings.add(FieldMapping(
                    key = "storage_unit",
                    displayName = "储存单位",
                    currentValue = currentStorageUnit,
                    newValue = normalizedStorageUnit,
                    apply = { item, _ -> item.copy(
                        quantity_unit = normalizedStorageUnit
                    ) },
                    valueType = FieldValueType.UNIT
                ))
                LogUtil.debug("IntentAI", "识别到储存单位: $storageUnit -> $normalizedStorageUnit -> quantity_unit")
            }
        }

        // 购买数量（原 storage_quantity）与累加逻辑
        recognized.storageQuantity?.let { storageQuantity ->
            val qtyValue = storageQuantity.toDouble()
            if (qtyValue > 0.0) {
                // A missing current quantity counts as 1, both for display and for accumulation.
                val currentStorageQuantity: Long = currentItem?.quantity ?: 1L
                val currentStorageQuantityStr = currentStorageQuantity.toString() // 按整数展示
                // The recognized amount is added only when editing an existing item. For example,
                // current 3 plus recognized 2.0 with isAccumulate gives 5, shown as "3 + 2 = 5".
                // Fractions are cut by toLong, so 2.7 adds 2.
                val finalQty: Long = if (recognized.isAccumulate && currentItem != null) {
                    currentStorageQuantity + qtyValue.toLong()
                } else {
                    qtyValue.toLong()
                }
                val resultStr = if (recognized.isAccumulate) {
                    "$currentStorageQuantityStr + ${qtyValue.toLong()} = $finalQty"
                } else {
                    finalQty.toString();
                }
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentStorageQuantityStr, finalQty.toString())) {
                    val displayName = if (recognized.isAccumulate) "购买数量(累加)" else "购买数量"
                    fieldMappings.add(FieldMapping(
                        key = "storage_quantity",
                        displayName = displayName,
                        currentValue = currentStorageQuantityStr,
                        newValue = resultStr,
                        apply = { item, _ -> item.copy(
                            quantity = finalQty
                        ) },
                        valueType = FieldValueType.NUMBER
                    ))
                    LogUtil.debug("IntentAI", "识别到购买数量: $qtyValue, 最终: $finalQty, 是否累加: ${recognized.isAccumulate}")
                } else {
                    LogUtil.debug("IntentAI", "跳过购买数量: 新旧值相同")
                }
            }
        }

        // 单位换算率
        recognized.unitPerStorage?.let { unitPerStorage ->
            if (unitPerStorage > 0.0) {
                // Writes unit_conversion_rate, the same column the scene-A quantity mapping
                // writes, under its own key unit_per_storage; values of 0 or less are ignored.
                val currentValue = currentItem?.unit_conversion_rate?.toString() ?: "1"
                val newValueStr = unitPerStorage.toString()
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentValue, newValueStr)) {
                    fieldMappings.add(FieldMapping(
                        key = "unit_per_storage",
                        displayName = "可使用量",
                        currentValue = currentValue,
                        newValue = newValueStr,
                        apply = { item, _ -> item.copy(
                            unit_conversion_rate = unitPerStorage
                        ) },
                        valueType = FieldValueType.NUMBER
                    ))
                    LogUtil.debug("IntentAI", "识别到可使用量(换算率): $unitPerStorage -> unit_conversion_rate")
                }
            }
        }

        LogUtil.debug("IntentAI", "基础字段映射生成完成，共 ${fieldMappings.size} 个字段")
    }

    /**
     * Adds values the local item supplies only when the model left them out. Currently that is
     * just price, taken when recognized.price is null and the local price is above 0.
     */
    private fun generateConditionFields(
        recognized: AIItemRecognition.RecognizedItem,
        localItem: Item,
        currentItem: Item?,
    ): List<FieldMapping> {
        val conditionFields = mutableListOf<FieldMapping>()

        // 条件继承字段,AI提取不出就用本地的
        // 价格：如果AI没有识别到价格，但本地物品有价格，则创建一个价格字段
        if (recognized.price == null && localItem.price != null) {
            localItem.price?.takeIf { it > 0.0 }?.let { newPrice ->
                val currentPrice = currentItem?.price ?: 0.0
                createPriceField(
                    localItem.name,
                    newPrice,
                    currentPrice
                )?.let { conditionPriceField ->
                    // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                    if (!fieldMappingService.isValueUnchanged(conditionPriceField.currentValue, conditionPriceField.newValue)) {
                        conditionFields.add(conditionPriceField)
                        LogUtil.debug("IntentAI", "添加条件字段: ${conditionPriceField.displayName}")
                    }
                }
            }
        }

        LogUtil.debug("IntentAI", "生成 ${conditionFields.size} 个条件添加字段")
        return conditionFields
    }

    /**
     * 仅强制字段（特例）：根据本地物品生成字段映射，只保留强制添加的字段
     */
    private suspend fun generateForceAddFields(
        localItem: Item,
        currentItem: Item?
    ): List<FieldMapping> {
        // 使用统一字段映射构建规则，然后筛选强制添加的字段
        val all = fieldMappingService.generateLocalItemFields(localItem, currentItem, emptyList())
        // Builds every local-item field through the shared rules, with an empty attribute list,
        // then keeps only the keys listed in FieldMapping.FORCE_ADD_FIELDS.
        return all.filter { mapping ->
            FieldMapping.FORCE_ADD_FIELDS.contains(mapping.key)
        }
    }

    /**
     * Adds at most one expiration_date mapping. An explicit expiry text from the model wins;
     * otherwise, when a shelf life is known, expiry is computed as production date plus shelf
     * life. Production date and shelf life get their own mappings along the way.
     */
    private fun generateDateFields(
        recognized: AIItemRecognition.RecognizedItem,
        currentItem: Item?,
        fieldMappings: MutableList<FieldMapping>
    ) {
        // A shelf life counts only when both the count and the unit are present.
        val hasShelfLifeInfo = recognized.timecount != null && recognized.timeunit != null
        val hasProductionDate = recognized.productionDate != null && recognized.productionDate.isNotBlank()
        val hasExpirationDate = !recognized.expirationDate.isNullOrBlank()

        LogUtil.debug("IntentAI", "处理保质期信息: hasShelfLife=${hasShelfLifeInfo}, hasProductionDate=${hasProductionDate}, hasExpirationDate=${hasExpirationDate}")

        // 优先处理AI识别的到期日期（最高优先级）
        var currentExpirationDate = "未设置"
        // The explicit expiry is handled first and blocks the computed one further down.
        if (hasExpirationDate) {
            val expirationDate = recognized.expirationDate!!
            // 将AI识别的到期日期解析为UNIX秒时间戳
            val expirationDateSeconds = DateTimeUtils.parseToUnixSeconds(expirationDate)

            // An expiry text that fails to parse adds nothing here, and still suppresses the
            // computed expiry below, because hasExpirationDate only checks that the text is
            // non-blank.
            if (expirationDateSeconds > 0L) {
                val currentExpirationDateSeconds = currentItem?.expiration_date ?: 0L
                currentExpirationDate = DateTimeUtils.formatDate(currentExpirationDateSeconds)
                if (currentExpirationDate == "") {
                    currentExpirationDate = "未设置"
                }
                // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
                if (!fieldMappingService.isValueUnchanged(currentExpirationDate, expirationDate)) {
                    fieldMappings.add(FieldMapping(
                        key = "expiration_date",
                        displayName = "到期日期",
                        currentValue = currentExpirationDate,
                        newValue = expirationDate,
                        apply = { item, _ -> item.copy(
                            expiration_date = expirationDateSeconds
                        ) },
                        valueType = FieldValueType.DATE
                    ))
                    LogUtil.debug("IntentAI", "识别到到期日期: ${recognized.expirationDate} -> $expirationDateSeconds")                } else {
                    LogUtil.debug("IntentAI", "跳過到期日期: 新旧值相同")
                }
            }
        }

        // 根据shelf_life_hours计算到期日期
        if (hasShelfLifeInfo) {
            val expiryCalculationUtil = ExpiryCalculationUtil
            // toHours turns the count and unit into a number of hours, and that value drives both
            // the display text and the expiry arithmetic below.
            val newShelfLifeHoursValue =
                expiryCalculationUtil.toHours(recognized.timecount!!.toInt(), recognized.timeunit!!)

            // The current shelf life is formatted with the same formatHoursText as the new one, so
            // both sides compare as the same kind of text.
            val currentShelfLifeHoursInDays =
                currentItem?.shelf_life_hours?.let { expiryCalculationUtil.formatHoursText(it) }
                    ?: "未设置"
            // 保质期显示文本
            val displayText = expiryCalculationUtil.formatHoursText(newShelfLifeHoursValue.toDouble())
            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentShelfLifeHoursInDays, displayText)) {
                fieldMappings.add(FieldMapping(
                    key = "shelf_life",
                    displayName = "保质期",
                    currentValue = currentShelfLifeHoursInDays,
                    newValue = displayText,
                    apply = { item, _ -> item.copy(
                        shelf_life_hours = newShelfLifeHoursValue.toDouble()
                    ) },
                    valueType = FieldValueType.TEXT
                ))
                LogUtil.debug("IntentAI", "识别到保质期单位: ${recognized.timecount} ${recognized.timeunit} -> $newShelfLifeHoursValue 小时 -> $displayText")
            } else {
                LogUtil.debug("IntentAI", "跳过保质期: 新旧值相同")
            }

            // 计算生产日期：从AI识别的productionDate解析，如果未解析成功则使用当前时间
            val parsedProductionDateSeconds = if (hasProductionDate) {
                DateTimeUtils.parseToUnixSeconds(recognized.productionDate!!)
            } else {
                DateTimeUtils.currentTimeSeconds()
            }

            // 如果解析失败，使用当前时间作为备选
            val productionDateSeconds = if (parsedProductionDateSeconds <= 0L) {
                DateTimeUtils.currentTimeSeconds().also {
                    LogUtil.debug("IntentAI", "生产日期解析失败，使用当前时间: $it")
                }
            } else {
                parsedProductionDateSeconds
            }

            // 显示值：有AI原始值时显示原始值，否则显示自动填充提示
            val displayProductionDate = if (hasProductionDate) {
                recognized.productionDate!!
            } else {
                "当前日期（自动填充）"
            }
            val currentProductionDateSeconds = currentItem?.production_date ?: 0L
            var currentProduction = DateTimeUtils.formatDate(currentProductionDateSeconds)
            if (currentProduction == "") {
                currentProduction = "未设置"
            }

            // 检查生产日期是否在同一天
            val isSameProductionDay = if (currentItem?.production_date != null && currentItem.production_date > 0L && productionDateSeconds > 0L) {
                DateTimeUtils.isSameDay(currentItem.production_date, productionDateSeconds)
            } else {
                false
            }

            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            if (!fieldMappingService.isValueUnchanged(currentProduction, displayProductionDate) &&
                !isSameProductionDay) {
                fieldMappings.add(FieldMapping(
                    key = "production_date",
                    displayName = "生产日期",
                    currentValue = currentProduction,
                    newValue = displayProductionDate,
                    apply = { item, _ -> item.copy(
                        production_date = productionDateSeconds
                    ) },
                    valueType = FieldValueType.DATE
                ))
                LogUtil.debug("IntentAI", "添加生产日期字段")            } else {
                LogUtil.debug("IntentAI", "跳过生产日期: 新旧值相同或是同一天")
            }

            // 计算到期日期：生产日期+保质期
            val calculatedExpirationDateSeconds = productionDateSeconds + newShelfLifeHoursValue * 60 * 60 // 小时转秒
            // For example, production at second P with a 72-hour shelf life gives P + 259200,
            // which is then formatted as a date for display and comparison.
            val calculatedExpirationDate = DateTimeUtils.formatDate(calculatedExpirationDateSeconds)

            // The current expiry display is recomputed here because the explicit branch above may
            // not have run.
            val currentExpiryDateSeconds = currentItem?.expiration_date ?: 0L
            currentExpirationDate = DateTimeUtils.formatDate(currentExpiryDateSeconds)
            if (currentExpirationDate == "") {
                currentExpirationDate = "未设置"
            }

            // 检查到期日期是否是同一天
            val isSameDayForExpiry = if (currentItem?.expiration_date != null && currentItem.expiration_date > 0L && calculatedExpirationDateSeconds > 0L) {
                DateTimeUtils.isSameDay(currentItem.expiration_date, calculatedExpirationDateSeconds)
            } else {
                false
            }

            // 使用FieldMappingService判断是否应该添加（如果当前值与新值相同则不添加）
            // 只有当AI没有直接识别到到期日期时，才基于生产日期+保质期计算
            if (!fieldMappingService.isValueUnchanged(currentExpirationDate, calculatedExpirationDate) &&
                !isSameDayForExpiry && !hasExpirationDate) {
                // Added only when the model gave no expiry text, and also skipped when the
                // computed expiry falls on the same day as the stored one.
                fieldMappings.add(FieldMapping(
                    key = "expiration_date",
                    displayName = "到期日期",
                    currentValue = currentExpirationDate,
                    newValue = calculatedExpirationDate,
                    apply = { item, _ -> item.copy(
                        expiration_date = calculatedExpirationDateSeconds
                    ) },
                    valueType = FieldValueType.DATE
                ))
                LogUtil.debug("IntentAI", "添加到期日期字段")            } else {
                LogUtil.debug("IntentAI", "跳过到期日期: 新旧值相同或是同一天")
            }

            LogUtil.debug("IntentAI", "计算得到: 生产日期=$productionDateSeconds, 保质期=$newShelfLifeHoursValue 小时, 到期日期=$calculatedExpirationDateSeconds")
        }
    }


    /**
     * 解析AI返回的结果 - 支持多物品（JSON数组）
     * 将JSON响应转换为RecognizedItem对象列表
     */
    @Throws(Exception::class)
    private fun parseAIResponse(content: String): AIItemRecognition {
        // Strips code fences, literal backslash-n sequences and escaped quotes, then decodes a
        // JSON array of RecognizedItem and rejects an empty array. Any failure, including blank
        // content, is rethrown as a new Exception whose message begins with 解析AI响应失败 and keeps
        // only the original message.
        try {
            // 清理可能的markdown格式标记和额外字符
            val cleanedContent = content.trim()
                .replace("```json", "")
                .replace("```", "")
                .replace("\\n", "")
                .replace("\\\"", "\"")
                .trim()

            LogUtil.debug("IntentAI", "清理后的AI响应: $cleanedContent")

            // Content that is blank after cleaning counts as no answer at all.
            if (cleanedContent.isBlank()) {
                throw Exception("AI返回空内容")
            }

            // 解析多物品JSON（期望为JSON数组）
            val items = json.decodeFromString(
                kotlinx.serialization.builtins.ListSerializer(AIItemRecognition.RecognizedItem.serializer()),
                cleanedContent
            )

            // An empty array is an error here, unlike in parseQueryIntent.
            if (items.isEmpty()) {
                throw Exception("未识别到物品信息")
            }

            // 解析分类别名：将别名映射为分类ID
            val aliasManager = CategoryAliasManager
            // Both ids go through CategoryAliasManager, so later steps such as
            // createItemCategoryFieldFromAI receive ids rather than the alias text the model may
            // have returned.
            val resolvedItems = items.map { item ->
                item.copy(
                    itemCategoryId = aliasManager.resolve(item.itemCategoryId),
                    locationCategoryId = aliasManager.resolve(item.locationCategoryId)
                )
            }

            LogUtil.debug("IntentAI", "成功解析 ${resolvedItems.size} 个物品")
            // rawResponse keeps the uncleaned content from the model, not the cleaned string.
            return AIItemRecognition(
                items = resolvedItems,
                rawResponse = content
            )
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "解析AI响应失败: ${e.message}", e)
            LogUtil.error("IntentAI", "原始内容: $content")
            // The logged original content and the new message are all that remain of the failure;
            // the caught exception is not attached as a cause.
            throw Exception("解析AI响应失败: ${e.message}")
        }
    }


    /**
     * 主要的AI解析入口方法 - 支持多物品识别
     * @param userInput 用户输入的文本
     * @param currentItem 当前编辑的物品（编辑模式时有值）
     * @return AI识别结果（包含物品列表）
     */
    suspend fun parseItemInfo(userInput: String, currentItem: Item?): AIItemRecognition {
        // Builds the item prompt, posts it, and hands the first choice to parseAIResponse; any
        // error goes through the rate-limit check below.
        try {
            LogUtil.debug("IntentAI", "开始AI解析用户输入: $userInput")

            // 构建结构化的提示词
            val prompt = buildItemInfoPrompt(userInput, currentItem)
            // Only the prompt length is logged here; buildItemInfoPrompt logs the full text
            // itself.
            LogUtil.debug("IntentAI", "构建的提示词长度: ${prompt.length}")

            // 准备API请求参数（OpenAI兼容格式）
            val request = ChatCompletionRequest(
                model = "Qwen/Qwen3-8B", // 使用通义千问模型
                messages = listOf(
                    ChatCompletionRequest.Message(
                        role = "user",
                        content = prompt // 构建好的提示词
                    )
                ),
                stream = false,
                enable_thinking = false
            )

            // This string is used only for the debug log. The body actually sent is serialized by
            // setBody through the shared client, so it may differ.
            val requestJson = json.encodeToString(ChatCompletionRequest.serializer(), request)
            LogUtil.debug("IntentAI", "🔧 [Ktor] 请求体JSON: $requestJson")

            // 使用 Ktor 客户端发送 POST 请求
            LogUtil.debug("IntentAI", "发送AI请求...")

            // The shared client is used for every request.
            val client = HttpClientHolder.client
            // The response body is deserialized straight into ChatCompletionResponse by the
            // client.
            val response = client.post("${ServerConfig.aiBaseUrl}/v1/chat/completions") {
                header("Authorization", "Bearer YOUR_API_KEY") // 使用Bearer Token认证
                header("Content-Type", "application/json")
                setBody(request)
            }.body<ChatCompletionResponse>()

            LogUtil.debug("IntentAI", "AI API响应: $response")

            LogUtil.debug("IntentAI", "AI 转化API响应: ${response.choices.size}个选择")

            // Only the first choice is read; any further choices are ignored.
            if (response.choices.isNotEmpty()) {
                val content = response.choices[0].message.content
                LogUtil.debug("IntentAI", "AI响应内容: $content")
                return parseAIResponse(content)
            } else {
                // Thrown inside the try, so it also passes through the rate-limit check before
                // reaching the caller.
                throw Exception("AI返回空结果")
            }
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "AI解析失败: ${e.message}", e)

            // 检查是否是速率限制错误
            if (e.message?.contains("429") == true || e.message?.contains("rate limit") == true) {
                // Rate limits are recognized only by "429" or "rate limit" in the message text.
                // Such errors become an Exception whose message is exactly "limited", which
                // callers can match; the original exception is dropped.
                throw Exception("limited")
            }

            // Every other error is rethrown unchanged, including the wrapped parse error from
            // parseAIResponse.
            throw e
        }
    }

    /**
     * Follows the same request flow as parseItemInfo with the query prompt, but cleans and decodes
     * inline into a list of RecognizedQuery. Errors pass through the same "limited" mapping.
     */
    suspend fun parseQueryIntent(userInput: String): AIQueryIntentResult {
        try {
            LogUtil.debug("IntentAI", "开始AI解析查询意图: $userInput")

            // 构建查询意图解析提示词
            val prompt = buildQueryPrompt(userInput)
            LogUtil.debug("IntentAI", "查询提示词构建完成，prompt: $prompt")
            LogUtil.debug("IntentAI", "查询提示词构建完成，长度: ${prompt.length}")

            val request = ChatCompletionRequest(
                model = "Qwen/Qwen3-8B",
                messages = listOf(
                    ChatCompletionRequest.Message(
                        role = "user",
                        content = prompt // 使用完整的查询意图解析提示词
                    )
                ),
                stream = false,
                enable_thinking = false
            )

            // 使用 Ktor 客户端发送 POST 请求
            LogUtil.debug("IntentAI", "发送查询意图解析请求...")

            val client = HttpClientHolder.client
            val response = client.post("${ServerConfig.aiBaseUrl}/v1/chat/completions") {
                header("Authorization", "Bearer YOUR_API_KEY")
                header("Content-Type", "application/json")
                setBody(request)
            }.body<ChatCompletionResponse>()

            LogUtil.debug("IntentAI", "AI查询意图响应接收，选择数量: ${response.choices.size}")
            LogUtil.debug("IntentAI", "AI查询 原始意图响应: $response")

            // With no choices the content is empty, so the blank check below throws.
            val content = response.choices.firstOrNull()?.message?.content ?: ""
            LogUtil.debug("IntentAI", "AI查询 转化响应: $content")

            // 清理并解析JSON响应
            val cleanedContent = content.trim()
                .replace("```json", "")
                .replace("```", "")
                .replace("\\n", "")
                .replace("\\\"", "\"")
                .trim()

            LogUtil.debug("IntentAI", "清理后的AI查询响应: $cleanedContent")

            // Blank content after cleaning is an error, but an empty JSON array is accepted and
            // yields an empty query list.
            if (cleanedContent.isBlank()) {
                throw Exception("AI返回空内容")
            }

            // 解析AI查询意图识别结果（支持JSON数组）
            val queries = json.decodeFromString(
                kotlinx.serialization.builtins.ListSerializer(AIQueryIntentResult.RecognizedQuery.serializer()),
                cleanedContent
            )

            // 解析分类别名：将别名映射为分类ID
            val aliasManager = CategoryAliasManager
            // Both ids are resolved through CategoryAliasManager, just as for recognized items.
            val resolvedQueries = queries.map { query ->
                query.copy(
                    itemCategoryId = aliasManager.resolve(query.itemCategoryId),
                    locationCategoryId = aliasManager.resolve(query.locationCategoryId)
                )
            }

            LogUtil.debug("IntentAI", "成功解析 ${resolvedQueries.size} 个查询意图")
            resolvedQueries.forEachIndexed { i, q ->
                LogUtil.debug("IntentAI", "查询意图${i}: type=${q.queryType}, itemName=${q.itemName}, itemCategoryId=${q.itemCategoryId}, locationCategoryId=${q.locationCategoryId}, daysRange=${q.daysRange}, limit=${q.limit}")
            }
            // rawResponse keeps the uncleaned content.
            return AIQueryIntentResult(
                queries = resolvedQueries,
                rawResponse = content
            )
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "查询意图解析失败: ${e.message}", e)
            // 检查是否是速率限制错误
            if (e.message?.contains("429") == true || e.message?.contains("rate limit") == true) {
                // Same message-based rate-limit mapping as parseItemInfo.
                throw Exception("limited")
            }
            throw e
        }
    }


    /**
     * 使用意图AI接口：解析"使用记录"语句
     */
    suspend fun parseUsageIntent(userInput: String): AIUsageIntentResult {
        // Has no outer try, so request failures propagate exactly as thrown, without the "limited"
        // mapping; only a decode failure is turned into 解析失败.
        LogUtil.debug("IntentAI", "开始AI解析使用记录意图: $userInput")

        val prompt = buildUsagePrompt(userInput)
        LogUtil.debug("IntentAI", "使用记录提示词构建完成，prompt: $prompt")
        LogUtil.debug("IntentAI", "使用记录提示词构建完成，prompt长度: ${prompt.length}")

        val request = ChatCompletionRequest(
            model = "Qwen/Qwen3-8B",
            messages = listOf(ChatCompletionRequest.Message(role = "user", content = prompt)),
            stream = false,
            enable_thinking = false
        )

        val client = HttpClientHolder.client
        val response = client.post("${ServerConfig.aiBaseUrl}/v1/chat/completions") {
            header("Authorization", "Bearer YOUR_API_KEY")
            header("Content-Type", "application/json")
            setBody(request)
        }.body<ChatCompletionResponse>()

        LogUtil.debug("IntentAI", "AI使用 原始意图响应: $response")

        val content = response.choices.firstOrNull()?.message?.content ?: ""
        LogUtil.debug("IntentAI", "AI使用 转化响应: $content")

        // Only code fences are stripped here; escaped newlines and quotes stay as they are, unlike
        // the other two parsers.
        val cleaned = content.trim().replace("```json", "").replace("```", "")
        val aiResult = try {
            // Decodes a single object with items and usageDetails, matching the shape requested by
            // buildUsagePrompt.
            json.decodeFromString(AIUsageIntentResult.serializer(), cleaned)
        } catch (e: Exception) {
            LogUtil.error("IntentAI", "使用记录AI响应解析失败: ${e.message}")
            // The decode error's message goes only to the log; callers see just 解析失败.
            throw Exception("解析失败")
        }
        LogUtil.debug("IntentAI", "AI解析出${aiResult.items.size}条使用记录")
        aiResult.items.forEachIndexed { idx, rec ->
            LogUtil.debug(
                "IntentAI",
                "记录[$idx]：itemName=${rec.itemName}, quantity=${rec.quantity}, unit=${rec.unit}, usedTimeString=${rec.usedTimeString}"
            )
        }
        // 回填原始响应内容
        return aiResult.copy(rawResponse = content)
    }


    /**
     * 构建物品信息解析的提示词 - 使用模块化方式
     */
    private suspend fun buildItemInfoPrompt(
        userInput: String,
        currentItem: Item?
    ): String {
        // Sections are appended in a fixed order: header, examples, local data, output
        // requirements, then the user input. Several of them take currentItem, so the prompt can
        // reflect edit mode.
        LogUtil.debug("IntentAI", "开始构建AI提示词，用户输入: $userInput")
        val prompt = StringBuilder()
        // A failure in any section builder ends the sequence at that point.
        try {
            // 调用各个模块化构建方法
            appendPromptTaskHeader(prompt)
            appendExampleSection(prompt, currentItem)
            appendLocalDataSection(prompt, currentItem)
            appendOutputRequirements(prompt, currentItem)
            buildUserInputSection(prompt, userInput, currentItem)
            LogUtil.debug("IntentAI", "构建的提示词: " + prompt)

            LogUtil.debug("IntentAI", "AI提示词构建完成，总长度: ${prompt.length}")
        } catch (e: Exception) {
            // The extraction task is appended after whatever sections were already written,
            // because the builder is not cleared first.
            LogUtil.errorWithThrowable("IntentAI", "构建提示词失败: ${e.message}", e)
            // 降级处理：使用简化提示词
            appendExtractionTask(prompt, userInput)
        }

        // Whatever the builder holds, full or partial plus the extraction task, is returned as the
        // prompt.
        return prompt.toString()
    }

    companion object
}
