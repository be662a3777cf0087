/*
 * Builds an AI prompt that asks a model to extract item fields from a user's free-text intent, as
 * top-level functions that each append one section to a shared StringBuilder, in whatever order
 * the caller chooses. One test recurs across the functions: an item that is non-null with a
 * non-blank name means second-time input. That test picks the example variant, makes the item name
 * optional, suppresses the inventory list and adds a current-item context block.
 * appendLocalDataSection also updates CategoryAliasManager, so the short category IDs the model is
 * told to use match the alias map stored for turning them back into real IDs. The inventory and
 * user-input sections read repositories and are therefore suspend functions.
 */
package com.tc.recordanything.services.bizutil

import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.log.LogUtil
import product.Item

/**
 * Token that appears in example scenarios; appendOutputRequirements names it through
 * getPlaceholderId to tell the model it is illustrative only and must not appear in output.
 */
private const val placeholderId = "Real_ID"


/**
 * 构建分类数据部分
 */
fun appendLocalDataSection(stringBuilder: StringBuilder, item: Item?) {
    stringBuilder.append("\n# 下面当前用户的本地数据作为你的分析背景\n")
    
    // 生成分类的短ID映射信息
    val categoryPrompt = CategoryPromptCompressor.compressCategories()
    // The prompt text and the alias map come from the same compression result. Storing the aliases
    // immediately after appending keeps the short IDs the model sees consistent with the mapping
    // the output requirements say the system uses to convert them.
    stringBuilder.append(categoryPrompt.text)
    CategoryAliasManager.updateAliases(categoryPrompt.aliasMap)

    LogUtil.debug("IntentAI", "分类数据段落长度=${categoryPrompt.text.length}, aliasCount=${categoryPrompt.aliasMap.size}")
}

/**
 * 构建示例部分
 */
fun appendExampleSection(stringBuilder: StringBuilder, item: Item?) {
    // Uses the same second-time test as appendOutputRequirements: the item must be non-null and
    // its name must be non-blank, so an item with a blank name still gets the first-time examples.
    val exampleText = PromptExamples.buildPromptExamples(item != null && item.name.isNotBlank())
    stringBuilder.append(exampleText)
    LogUtil.debug("IntentAI", "示例部分构建完成，长度: ${exampleText.length}")
}

/**
 * 构建任务说明部分
 */
fun appendExtractionTask(stringBuilder: StringBuilder, userIntent: String) {
    // The user's text is embedded verbatim between quotes, and the current date comes from
    // currentTimeText, evaluated on each call.
    stringBuilder.append("# 物品信息提取任务\n")
    stringBuilder.append("从用户输入中提取物品名称、数量、单位、价格、时间信息\n")
    stringBuilder.append("用户输入：\"${userIntent}\"\n")
    stringBuilder.append("当前时间：${currentTimeText()}\n")
    stringBuilder.append("返回JSON格式，包含itemName, quantity, unit, price, timecount, timeunit等字段\n")
}

/**
 * 构建任务说明部分
 */
fun appendTaskHeader(stringBuilder: StringBuilder) {
    // Frames the model as an inventory clerk. It opens with the same heading text as
    // appendExtractionTask.
    stringBuilder.append("# 物品信息提取任务\n")
    stringBuilder.append("# 你现在作为一个物品管理入库人员，从用户输入的意图文本中提取重要信息，并且根据背景信息识别需要填写的字段和对应的值\n")
}

/**
 * 构建输出要求部分
 */
fun appendOutputRequirements(stringBuilder: StringBuilder, currentItem: Item?) {
    stringBuilder.append("\n# 输出要求\n")

    // 检查是否有当前物品信息（用于判断是首次录入还是二次录入）
    val isSecondTimeInput = currentItem != null && currentItem.name.isNotBlank()

    // 根据二次录入模式调整字段要求
    val itemNameRequirement = if (isSecondTimeInput) "非必填" else "必填"

    stringBuilder.append("你需要从用户输入中提取物品相关信息，包括：\n")
    // The 'item_name' key referred to here is the one written by appendDedupedInventory's JSON, so
    // the fuzzy match only has data when that section was appended.
    stringBuilder.append("1. 物品名称（${itemNameRequirement}，从我提供【用户已有的物品清单和对应分类ID】的'item_name'字段中模糊匹配，如\"酸奶\"匹配\"风味酸奶\"）\n")
    // The C.. and L.. short IDs are those listed by the category section appended in
    // appendLocalDataSection; the model is told to leave the field empty rather than invent one.
    stringBuilder.append("2. 物品分类ID itemCategoryId：使用短ID（如 C01、C12），这些短ID在背景信息的'短ID映射表'中列出，系统会自动转换为真实ID；若找不到合适分类可留空。\n")
    stringBuilder.append("3. 位置分类ID locationCategoryId：同样使用短ID（如 L05），系统会自动转换为真实ID；若用户未提及可留空。\n")
    stringBuilder.append("4. 示例场景中出现的'${getPlaceholderId()}'仅用于说明，实际输出请使用短ID或留空，不要捏造不存在的ID。\n")
    stringBuilder.append("5. 分类ID匹配规则：优先二级分类，无则找一级，均无则null，只允许使用映射表中的短ID。\n")
    stringBuilder.append("6. 价格：根据用户说出花了多少钱识别出来\n")
    stringBuilder.append("7. 购买日期 purchaseDate：用户提到的购买日期，格式为yyyy-MM-dd，如\"2025-01-15\"\n")
    stringBuilder.append("8. 物品备注 description：用户对物品的补充说明或备注信息\n")
    stringBuilder.append("\n## 数量与单位字段规则（重要）\n")
    stringBuilder.append("数量与单位有两种场景，根据用户描述判断使用哪种：\n\n")
    stringBuilder.append("### 场景A：单一单位（用户只提到一种单位/容器，如\"买了500克\"、\"现在有2包\"）\n")
    stringBuilder.append("  - quantity：可使用量数值（如500、2），写入 unit_conversion_rate 字段\n")
    stringBuilder.append("  - unit：使用单位（如\"克\"、\"包\"），写入 usage_unit 字段\n")
    stringBuilder.append("  - storageUnit / storageQuantity / unitPerStorage：不填\n")
    stringBuilder.append("  - 示例：\"买了500克牛奶\" -> quantity=500, unit=\"克\"\n")
    stringBuilder.append("  - 示例：\"现有2包纸巾\" -> quantity=2, unit=\"包\"\n\n")
    stringBuilder.append("### 场景B：复合单位（用户同时提到容器数量和容器内数量，如\"2箱，每箱15包\"、\"3盒，每盒20片\"）\n")
    stringBuilder.append("  - storageQuantity：购买数量（容器个数，如2箱中的\"2\"），写入 quantity 字段\n")
    stringBuilder.append("  - storageUnit：储存/购买单位（容器单位，如\"箱\"、\"盒\"），写入 quantity_unit 字段\n")
    stringBuilder.append("  - unitPerStorage：每个容器内的可使用量（如每箱15包中的\"15\"），写入 unit_conversion_rate 字段\n")
    stringBuilder.append("  - unit：使用单位（容器内物品的单位，如\"包\"、\"片\"），写入 usage_unit 字段\n")
    // In scenario B quantity is only a check value. The stored amount comes from storageQuantity
    // and unitPerStorage, for example 2 boxes times 12 packs gives 24.
    stringBuilder.append("  - quantity：= storageQuantity × unitPerStorage 的结果（仅供辅助校验，系统不直接使用此值写入DB）\n")
    stringBuilder.append("  - 示例：\"买了2箱牛奶，每箱12包\" -> storageQuantity=2, storageUnit=\"箱\", unitPerStorage=12, unit=\"包\", quantity=24\n")
    stringBuilder.append("  - 示例：\"3盒感冒药，每盒20片\" -> storageQuantity=3, storageUnit=\"盒\", unitPerStorage=20, unit=\"片\", quantity=60\n")
    stringBuilder.append("  - 示例：\"2箱40包\" -> 推断每箱20包 -> storageQuantity=2, storageUnit=\"箱\", unitPerStorage=20, unit=\"包\", quantity=40\n")
    stringBuilder.append("  - 示例：\"1件12盒\" -> storageQuantity=1, storageUnit=\"件\", unitPerStorage=12, unit=\"盒\", quantity=12\n\n")
    stringBuilder.append("### 如何判断是场景A还是场景B\n")
    stringBuilder.append("  - 用户说\"买了X箱/X盒/X件\"同时说\"每箱/每盒/每件Y个/Y包/Y片\" → 场景B\n")
    stringBuilder.append("  - 用户说\"X箱Y包\"（两个数量+两个单位，容器关系明确）→ 场景B\n")
    stringBuilder.append("  - 用户只说\"X包\"、\"X克\"、\"X个\"等单一数量单位 → 场景A\n")
    stringBuilder.append("  - 补充说明：用户提到购买数量（storageQuantity），但没说每份可用量（unitPerStorage），则 storageUnit/storageQuantity 填入，unitPerStorage 默认为1\n\n")
    stringBuilder.append("## 数量累加规则（isAccumulate）\n")
    stringBuilder.append("  - 当用户说\"又买了X箱\"、\"补充了X包\"、\"再买X个\"等明确累加表述时，isAccumulate=true\n")
    stringBuilder.append("  - isAccumulate=true 时，storageQuantity（购买数量）将累加到当前已有的购买数量上\n")
    stringBuilder.append("  - 当用户说\"现在有X包\"、\"共X个\"等直接描述当前状态时，isAccumulate=false（直接替换）\n")
    // Accumulation applies to storageQuantity, the purchase count. With a current count of 1 and
    // the phrase "bought 2 more boxes", the result is 3.
    stringBuilder.append("  - 示例（累加）：当前购买数量=1，用户说\"又买了2箱\" -> isAccumulate=true, storageQuantity=2（系统将计算1+2=3）\n")
    stringBuilder.append("  - 示例（替换）：用户说\"现在有3包\" -> isAccumulate=false, quantity=3, unit=\"包\"\n\n")
    stringBuilder.append("## 物品类型\n")
    stringBuilder.append("itemType（根据用户描述的物品特征匹配物品类型ID，如\"衣服\"->1，\"电子产品\"->2，\"菜品\"->3，未明确时使用默认类型0）\n")
    stringBuilder.append("物品类型映射规则：\n")
    stringBuilder.append("  - 通用物品 -> 0\n")
    stringBuilder.append("  - 衣服/服装/衣物 -> 1\n")
    stringBuilder.append("  - 电子产品/电器/数码 -> 2\n")
    stringBuilder.append("  - 菜品/食物/食品 -> 3\n")
    stringBuilder.append("  - 未明确类型时使用默认类型: 0\n\n")
    stringBuilder.append("## 时间字段\n")
    stringBuilder.append("9. timecount/timeunit（非必填）：根据背景信息中的时间和用户输入计算，衣服、电子产品默认无此项\n")
    stringBuilder.append("时间字段计算规则：\n")
    stringBuilder.append("  - 直接提取用户输入中的时间数值和单位（天/月/年）\n")
    stringBuilder.append("  - 若用户提供具体到期日期，需计算与当前时间的差值作为timecount\n")
    stringBuilder.append("  - 月份计算示例：当前时间${currentTimeText()} + 6个月 = 6个月后\n")
    stringBuilder.append("  - 天数计算示例：当前时间${currentTimeText()} + 45天 = 45天后\n")
    stringBuilder.append("  - 遇到月末自动调整：1月31日 + 1个月 = 2月28/29日\n")
    stringBuilder.append("  - 生产日期未提及：使用当前时间作为基准\n")
    stringBuilder.append("  - 保质期优先级：用户明确 > 物品默认 > 7天兜底\n")
    stringBuilder.append("  - 用户明确提供保质期或到期时间时，必须严格使用提供值计算timecount\n")
    stringBuilder.append("10. expirationDate (选填)：有效期/保质期的具体年月日，只有用户提到准确的到期时间时才提取，格式yyyy-MM-dd\n")
    stringBuilder.append("11. productionDate (选填)：生产日期，只有用户提到准确的生产时间时才提取，格式yyyy-MM-dd\n")
    stringBuilder.append("12. 有多个物品时，timecount和timeunit必须有值，timecount为数字，timeunit为\"day\"/\"month\"/\"year\"\n")

    // 二次录入模式特殊说明
    if (isSecondTimeInput) {
        stringBuilder.append("\n## 二次录入特别说明\n")
        stringBuilder.append("  - 当提供了【当前物品信息】时，仅对用户提及或需要补齐的字段赋值，其余字段不要捏造\n")
        stringBuilder.append("  - 若用户输入未明确给出某字段，则不返回该字段\n")
        stringBuilder.append("  - 二次补充录入常见省略指代（如\"它/这个/这箱/那瓶/再加上…\"）默认指当前物品\n")
        stringBuilder.append("\n只返回JSON格式，例如：[{\"itemName\":\"巧克力\",\"quantity\":24,\"unit\":\"盒\",\"itemType\":0,\"itemCategoryId\":\"C05\",\"locationCategoryId\":\"L02\",\"timecount\":12,\"timeunit\":\"month\",\"expirationDate\":\"2025-06-09\",\"productionDate\":\"2024-06-09\",\"price\":240.0,\"purchaseDate\":\"2024-12-01\",\"description\":\"生日礼物\",\"storageUnit\":\"箱\",\"storageQuantity\":2,\"unitPerStorage\":12,\"isAccumulate\":false}]\n")
        LogUtil.debug("IntentAI", "输出要求部分构建完成(二次录入)")
    } else {
        stringBuilder.append("\n只返回下面的JSON格式，不要加上你的物品分析过程，json示例：[{\"itemName\":\"巧克力\",\"quantity\":24,\"unit\":\"盒\",\"itemType\":0,\"itemCategoryId\":\"\",\"locationCategoryId\":\"\",\"timecount\":12,\"timeunit\":\"month\",\"expirationDate\":\"2025-06-09\",\"productionDate\":\"2024-06-09\",\"price\":240.0,\"purchaseDate\":\"2024-12-01\",\"description\":\"生日礼物\",\"storageUnit\":\"箱\",\"storageQuantity\":2,\"unitPerStorage\":12,\"isAccumulate\":false}]\n")
        LogUtil.debug("IntentAI", "输出要求部分构建完成(首次录入)")
    }
}

/**
 * 构建去重后的物品清单部分
 */
suspend fun appendDedupedInventory(builder: StringBuilder, currentItem: Item?) {
    // 只有不是二次录入时才添加物品清单
    if (currentItem == null || currentItem.name.isBlank()) {
        // This whole section, heading included, is only appended when there is no current item or
        // its name is blank; otherwise the builder is left untouched.
        LogUtil.debug("IntentAI", "开始构建物品清单数据（去重模式）")

        // The heading is written before the fetch. On an empty list it is followed by nothing, and
        // on failure it is followed by the error marker from the catch block.
        builder.append("### 用户已有的物品清单和对应分类ID Json结构:\n")

        // The repository read and JSON building share one try, so any Exception is logged and
        // written into the prompt as a marker line and the rest of the prompt can still be built.
        try {
            // 获取物品清单数据
            val itemRepository = ItemRepository()
            // A fresh ItemRepository is created for each call.
            val originalItems = itemRepository.getAllActiveItems()
            LogUtil.debug("IntentAI", "获取到原始物品数量: ${originalItems.size}")

            if (originalItems.isNotEmpty()) {
                // 去重：根据物品名称去重，只保留第一个出现的
                val seenNames = mutableSetOf<String>()
                // Names are keyed by trim plus lowercase, and the first occurrence wins while list
                // order is kept. For example, "Milk ", "milk", "Tea" keeps "Milk " and "Tea". A
                // missing name maps to the empty key, so at most one nameless or blank-named item
                // survives.
                val dedupedItems = originalItems.filter { item ->
                    val normalizedName = item.name?.trim()?.lowercase() ?: ""
                    // Set.add returns true only when the key was not already present, which is
                    // what makes this filter keep first occurrences.
                    if (seenNames.add(normalizedName)) {
                        true // 第一次出现，保留
                    } else {
                        false // 已存在，过滤掉
                    }
                }

                LogUtil.debug("IntentAI", "去重后物品数量: ${dedupedItems.size}")
                if (dedupedItems.size < originalItems.size) {
                    LogUtil.debug("IntentAI", "去除了 ${originalItems.size - dedupedItems.size} 个重复物品")

                    // 记录重复的物品名称
                    val duplicateNames = originalItems.groupBy { it.name?.trim()?.lowercase() ?: "" }
                        .filterValues { it.size > 1 }
                        .keys
                        .take(10) // 只记录前10个
                    // The keys come from grouping the original list with the same normalization as
                    // the filter, capped at ten, so this log shows a sample rather than every
                    // duplicate.
                    if (duplicateNames.isNotEmpty()) {
                        LogUtil.debug("IntentAI", "重复的物品名称示例: $duplicateNames")
                    }
                }

                // The JSON array is assembled by hand, with a comma before every element except
                // the first. Only item_name goes through escapeJson. The item's location_id is
                // emitted under the location_category_id key.
                val itemsJson = buildString {
                    append("[")
                    dedupedItems.forEachIndexed { index, item ->
                        if (index > 0) append(",")

                        // 转换保质期为天数
                        val remainingDays = DateTimeUtils.formatDaysRemaining(
                            item.production_date,
                            item.expiration_date
                        )

                        append("{")
                        // The fallback name applies only when the name is null; a blank name is
                        // written as-is.
                        append("\"item_name\":\"${escapeJson(item.name ?: "未知物品")}\",")
                        append("\"category_id\":\"${item.category_id ?: ""}\",")
                        append("\"location_category_id\":\"${item.location_id ?: ""}\",")
                        // The remaining-days text from DateTimeUtils.formatDaysRemaining, derived
                        // from production and expiration dates, is always written as a quoted
                        // string value.
                        append("\"保质期天数\":\"$remainingDays\"")

                        append("}")

                        // 添加进度日志（每50个打印一次）
                        if (index % 50 == 0 && index > 0) {
                            // Fires at indices 50, 100, 150 and so on; index 0 is excluded by the
                            // second condition.
                            LogUtil.debug("IntentAI", "已处理 $index 个去重物品")
                        }
                    }
                    append("]")
                }

                builder.append(itemsJson)
                builder.append("\n")
                LogUtil.debug("IntentAI", "物品清单构建完成，去重后JSON长度: ${itemsJson.length}")

                // 记录物品按分类的统计
                val categoryStats = dedupedItems.groupBy { it.category_id ?: "未分类" }
                    .mapValues { it.value.size }
                // Items with a null category_id are counted under the literal key "未分类".
                LogUtil.debug("IntentAI", "去重后物品分类统计: $categoryStats")


                // 计算去重效果
                val reductionPercent = if (originalItems.isNotEmpty()) {
                    // The reduction is computed from both list sizes. For 10 originals and 8 kept,
                    // (1 - 8/10) * 100 = 20.0, and that value is passed to formatDecimal.
                    NumberFormatUtils.formatDecimal((1 - dedupedItems.size.toDouble() / originalItems.size) * 100)
                } else { "0%" }
                LogUtil.debug("IntentAI", "去重效果: ${originalItems.size} -> ${dedupedItems.size} (减少 ${reductionPercent})")
            } else {
                LogUtil.debug("IntentAI", "物品清单为空")
            }
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("IntentAI", "构建物品清单失败: ${e.message}", e)
            // The exception message goes into the prompt itself, so the model sees the failure
            // text in place of the list.
            builder.append("<!-- 物品清单获取失败: ${e.message} -->\n")
        }
    }
}

/**
 * 构建用户输入部分
 */
suspend fun buildUserInputSection(builder: StringBuilder, userIntent: String, currentItem: Item? = null, categoryRepository: CategoryRepository? = null) {
    // The time heading is appended for every call, whether or not there is a current item.
    builder.append("\n# 【用户意图】所在的当前时间为：${currentTimeText()}")

    LogUtil.debug("IntentAI", "currentItem：$currentItem")

    // 检查是否有当前物品信息（二次录入）
    val finalUserIntent = userIntent
    // The context block is added only for a non-null item with a non-blank name; finalUserIntent
    // is always the unmodified userIntent.
    currentItem?.let { item ->
        if (item.name.isNotBlank()) {
            val itemNameStr = item.name
            // These fields are presented under the scenario B names from appendOutputRequirements.
            // quantity is shown as storageQuantity, quantity_unit as storageUnit,
            // unit_conversion_rate as unitPerStorage, and usage_unit as unit.
            val quantityStr = item.quantity.toString()
            val quantityUnitStr = item.quantity_unit ?: ""
            val unitConversionRateStr = item.unit_conversion_rate?.toString() ?: ""
            val usageUnitStr = item.usage_unit ?: ""
            val categoryCodeStr = item.category_id ?: ""
            val locationCodeStr = item.location_id ?: ""

            // 将分类ID转换为名称
            var categoryNameStr = ""
            var locationNameStr = ""
            // Names are looked up only when a repository is supplied and the ID is non-blank.
            // Otherwise the name stays empty while the raw ID is still shown. Location IDs use the
            // same category lookup.
            if (categoryCodeStr.isNotBlank() && categoryRepository != null) {
                categoryNameStr = categoryRepository.getCategoryName(categoryCodeStr) ?: ""
            }
            if (locationCodeStr.isNotBlank() && categoryRepository != null) {
                locationNameStr = categoryRepository.getCategoryName(locationCodeStr) ?: ""
            }

            // A null price becomes an empty string; otherwise the value is converted to Double
            // before formatting.
            val priceStr = (item.price?.toDouble())?.toString() ?: ""

            // 统一时间显示：使用 DateTimeUtils 的格式化函数
            val productionStr = DateTimeUtils.formatDate(item.production_date)
            val expirationStr = DateTimeUtils.formatDate(item.expiration_date)

            // 从保质期生成 timecount/timeunit（以天为单位）
            val shelfLifeHours = item.shelf_life_hours?.toDouble()?.takeIf { it > 0 }
            // Hours are converted to fractional days. For example, 1080 hours gives 45.0, shown as
            // "45.0". A null or non-positive value gives an empty timecount, but timeunit is still
            // reported as "day".
            val timecountStr = shelfLifeHours?.let { hours ->
                val days = hours / 24
                days.toString()
            } ?: ""
            val timeunitStr = "day"

            // trimIndent strips the indentation common to all lines and drops the blank first and
            // last lines, so the block's content lines start at column zero in the prompt.
            builder.append("""
            请注意，现在用户正在针对下面物品信息进行补充录入部分字段，你仅需要返回部分字段信息
            ## （二次补充录入）当前物品信息:
            - itemName：${itemNameStr}
            - 购买数量（storageQuantity）：${quantityStr}（对应字段：storageQuantity，写入 item.quantity）
            - 储存单位（storageUnit）：${if (quantityUnitStr.isBlank()) "未设置" else quantityUnitStr}（对应字段：storageUnit，写入 item.quantity_unit）
            - 可使用量（unitPerStorage）：${if (unitConversionRateStr.isBlank()) "未设置" else unitConversionRateStr}（对应字段：unitPerStorage，写入 item.unit_conversion_rate）
            - 使用单位（unit）：${if (usageUnitStr.isBlank()) "未设置" else usageUnitStr}（对应字段：unit，写入 item.usage_unit）
            - 单位场景：${if (quantityUnitStr.isBlank()) "单一单位（无储存单位），quantity直接对应可使用量" else "复合单位（有储存单位），总量 = 购买数量 × 可使用量"}
            - itemCategoryName：${categoryNameStr}（itemCategoryId：${if (categoryCodeStr.isBlank()) "" else categoryCodeStr}）
            - locationCategoryName：${locationNameStr}（locationCategoryId：${if (locationCodeStr.isBlank()) "" else locationCodeStr}）
            - price：${priceStr}
            - productionDate：${if (productionStr.isBlank()) "" else productionStr}
            - expirationDate：${if (expirationStr.isBlank()) "" else expirationStr}
            - timecount：${timecountStr}
            - timeunit：${timeunitStr}
            
            合并与回填策略：
            1) 若用户输入未明确给出某字段，则不返回对应字段；
            2) 若用户提供具体到期日期（如 2025-12-31），则需设置 expirationDate；
            3) 若用户提供保质期（如 45天/18个月/2年），必须计算 timecount 和 timeunit；
            4) 当提供了【当前物品信息】时，仅对用户提及或需要补齐的字段赋值，其余字段不要捏造；
            5) 数量累加规则：
               - 用户说"又买了X箱/X包"等累加表述时，isAccumulate=true，storageQuantity=X（系统将累加到当前购买数量上）
               - 用户说"现在有X箱/X包"等直接描述时，isAccumulate=false，直接替换对应字段
               - 复合单位场景累加：若有储存单位，累加 storageQuantity（购买数量）
               - 单一单位场景：直接用 quantity/unit 更新可使用量和使用单位
            6) 二次补充录入常见省略指代（如"它/这个/这箱/那瓶/再加上…"）默认指当前物品；
            
            """.trimIndent())
        }
    }

    // The raw user intent is appended last, after any current-item context, as the instruction the
    // model answers.
    builder.append("\n# 现在开始分析新的【用户意图】并返回json结果：$finalUserIntent\n")
    LogUtil.debug("IntentAI", "用户输入部分构建完成（已包含当前物品上下文，含分类名称与统一时间展示）")
}


/**
 * 转义JSON字符串中的特殊字符
 */
fun escapeJson(str: String): String {
    // Backslashes are replaced first so the backslashes inserted by the later replacements are not
    // doubled. For example, a"b becomes a\"b. Only these five characters are handled.
    return str.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")
}

/**
 * Formats the current epoch-seconds time through DateTimeUtils and is re-evaluated on every call,
 * including each call within the output requirements.
 */
fun currentTimeText(): String {
    return DateTimeUtils.formatDate(DateTimeUtils.currentTimeSeconds())
}

/**
 * Exposes the private placeholder constant for use in prompt text.
 */
fun getPlaceholderId(): String = placeholderId
