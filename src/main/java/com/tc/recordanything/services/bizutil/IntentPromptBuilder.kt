/*
 * Builds the text prompt that asks a language model to turn a user's question about stored items
 * into a JSON array of query objects. buildIntentPrompt fills one StringBuilder in a fixed order:
 * the task, the output fields, the query types, a local-data section, the worked examples, and
 * finally the user's input with the return rules. Each append helper only adds text to the builder
 * it is given, so the order of the calls is the order of the sections in the output. If any step
 * throws, the error is logged, a short fallback prompt is appended to the same builder, and that
 * text is returned.
 */
package com.tc.recordanything.services.bizutil

import com.tc.recordanything.util.log.LogUtil

/**
 * 查询意图解析提示词构建器
 * 负责构建用户查询意图解析场景的AI提示词,包括查询类型说明、输入输出格式定义、示例分析等
 */
object IntentPromptBuilder {

    /**
     * 构建查询意图解析提示词
     * 包含查询类型说明、输入输出格式定义、示例分析等
     */
    suspend fun buildIntentPrompt(userInput: String): String {
        LogUtil.logger.debug("IntentAI", "开始构建查询意图提示词")
        // A single builder is shared by every step and is not cleared on failure, so text appended
        // before an exception stays in the result.
        val prompt = StringBuilder()
        try {
            // The call order fixes the section order, and appendUserQuery must stay last because
            // it closes the prompt with the user's input and the return rules.
            appendTaskInstructions(prompt)
            appendOutputFormat(prompt)
            appendQueryTypeDetails(prompt)
            // The second argument is null here; the examples that follow tell the model to take
            // category IDs from the background information.
            appendLocalDataSection(prompt, null)
            appendQueryExamples(prompt)
            appendUserQuery(prompt, userInput)

            val result = prompt.toString()
            // The logged length counts UTF-16 chars of the whole prompt, not tokens.
            LogUtil.logger.debug("IntentAI", "查询意图提示词构建完成，总长度: ${result.length}")
            return result
        } catch (e: Exception) {
            // Catches any Exception from the section builders and logs it with its stack trace
            // before falling back.
            LogUtil.logger.errorWithThrowable("IntentAI", "构建查询提示词失败: ${e.message}", e)
            // The fallback is appended after any partial output. For example, if
            // appendQueryExamples throws partway through, the result holds the first four
            // sections, part of the examples, and then the fallback block.
            appendIntentPrompt(prompt, userInput)
            return prompt.toString()
        }
    }

    /**
     * 添加任务说明到提示词
     */
    fun appendTaskInstructions(prompt: StringBuilder) {
        prompt.append("# 查询意图解析任务\n")
        // This asks for a strict JSON array, and appendUserQuery repeats that demand at the end.
        prompt.append("你是一个智能查询解析助手，从用户自然语言中识别查询类型和过滤条件，并返回严格的JSON数组格式。\n\n")
    }

    /**
     * 添加输出格式要求到提示词
     */
    fun appendOutputFormat(prompt: StringBuilder) {
        prompt.append("# 输出格式要求\n")
        prompt.append("返回严格的JSON数组，每个对象包含以下字段：\n")
        // These four names are the only queryType values used in the examples and in the fallback
        // template.
        prompt.append("- queryType: 查询类型（EXPIRE_INFO, ITEM_LIST, ITEM_POSITION, LOW_STOCK）\n")
        prompt.append("- itemName: 物品名称过滤（可选）\n")
        // Both category ID fields must be real IDs, and the model is told to omit the field rather
        // than invent one when nothing matches.
        prompt.append("- itemCategoryId: 物品分类ID（可选，必须使用真实存在的分类ID,在分类数据中未找到相关或未提及物品分类时请忽略该字段）\n")
        prompt.append("- locationCategoryId: 位置分类ID（可选，必须使用真实存在的分类ID,未提及时请忽略该字段）\n")
        // No example in this object sets itemTypeId, so the model learns these codes only from
        // this line.
        prompt.append("- itemTypeId: 物品类型ID（可选：0-通用,1-电子产品,2-衣服,3-菜品）\n")
        prompt.append("- daysRange: 天数范围（如查询过期信息时使用）\n")
    }

    /**
     * 添加查询类型详细说明
     */
    fun appendQueryTypeDetails(prompt: StringBuilder) {
        prompt.append("# 查询类型详细说明\n")

        // Each type block gives a purpose, the usual filter fields and two sample questions. Only
        // ITEM_POSITION marks a field as required.
        prompt.append("## EXPIRE_INFO - 查询过期信息\n")
        prompt.append("- 用途：查询即将过期的物品\n")
        prompt.append("- 常用条件：daysRange（天数范围）, itemName, itemCategoryId, locationCategoryId\n")
        prompt.append("- 示例：\"冰箱里的牛奶还有多久过期？\"、\"最近15天有哪些物品要到期？\"\n\n")

        prompt.append("## ITEM_LIST - 查询物品清单\n")
        prompt.append("- 用途：查询特定条件下的物品列表\n")
        prompt.append("- 常用条件：itemCategoryId, locationCategoryId, itemName\n")
        prompt.append("- 示例：\"书架上现在有什么东西？\"、\"食品分类下有什么物品？\"\n\n")

        prompt.append("## ITEM_POSITION - 查询物品位置\n")
        prompt.append("- 用途：查询特定物品的存放位置\n")
        prompt.append("- 常用条件：itemName（必填）\n")
        prompt.append("- 示例：\"纸巾放在哪个柜子里？\"、\"食用油的存放位置是哪里？\"\n\n")

        prompt.append("## LOW_STOCK - 查询库存不足\n")
        prompt.append("- 用途：查询库存低于阈值的物品\n")
        prompt.append("- 常用条件：itemName, itemCategoryId, locationCategoryId\n")
        prompt.append("- 示例：\"是不是需要购买洗衣粉了？\"、\"食品分类下哪些需要补货？\"\n\n")
    }

    /**
     * 添加查询示例到提示词
     */
    fun appendQueryExamples(prompt: StringBuilder) {
        prompt.append("# 查询示例解析\n")
        // In the examples, "Real_ID" stands in every ID slot, telling the model to substitute
        // actual IDs.
        prompt.append("以下示例基于真实的分类数据结构，请参考背景信息中的分类ID\n\n")

        appendExpireInfoExamples(prompt)

        appendItemListExamples(prompt)

        appendItemPositionExamples(prompt)

        appendLowStockExamples(prompt)

        appendComplexQueryExamples(prompt)

        LogUtil.logger.debug("IntentAI", "查询示例构建完成")
    }

    /**
     * 添加过期信息查询示例
     */
    fun appendExpireInfoExamples(prompt: StringBuilder) {
        prompt.append("## 过期信息查询示例\n")
        
        prompt.append("用户：\"帮我查一下牛奶什么时候到期\"\n")
        // The examples leave out unused fields rather than sending them as null or as empty
        // strings.
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemName\":\"牛奶\"}]\n\n")
        
        prompt.append("用户：\"牛奶的保质期到什么时候？\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemName\":\"牛奶\"}]\n\n")
        
        prompt.append("用户：\"冰箱里的牛奶啥时候过期？\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemName\":\"牛奶\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"看看有什么最近过期了\"\n")
        // Vague time words become fixed day counts: "recently" and "this month" give 30, "the last
        // few days" gives 15, and n months gives n × 30 (2 → 60, 3 → 90, 6 → 180).
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"最近2个月过期的物品有哪些\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":60}]\n\n")
        
        prompt.append("用户：\"最近3个月过期的物品有哪些\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":90}]\n\n")
        
        prompt.append("用户：\"最近6个月过期的物品有哪些\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":180}]\n\n")
        
        prompt.append("用户：\"我有什么东西这个月过期\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"有什么物品最近几天过期吗\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":15}]\n\n")
        
        prompt.append("用户：\"查一下最近1个月过期的物品\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"帮我看看食物里有什么最近要过期的\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemCategoryId\":\"Real_ID\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"帮我看看奶制品里有什么最近要过期的\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemCategoryId\":\"Real_ID\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"最近2个月冰箱里有什么要过期\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"locationCategoryId\":\"Real_ID\",\"daysRange\":60}]\n\n")
        
        prompt.append("用户：\"厨房里最近15天要过期的食品\"\n")
        // A location, a category and a day range can all combine in one object.
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"locationCategoryId\":\"Real_ID\",\"itemCategoryId\":\"Real_ID\",\"daysRange\":15}]\n\n")
    }

    /**
     * 添加物品清单查询示例
     */
    fun appendItemListExamples(prompt: StringBuilder) {
        prompt.append("## 物品清单查询示例\n")
        
        prompt.append("用户：\"冰箱里有哪些东西？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"冰箱顶部有哪些东西？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"书架上有什么物品？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"我还有多少食物？\"\n")
        // A question about how much of a category is left maps to ITEM_LIST with itemCategoryId. A
        // similar question about one named product maps to LOW_STOCK instead.
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"帮我看看我有一些什么食物？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"显示所有的饮料\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"冰箱里的食品有哪些？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"厨房里的调味品清单\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
    }

    /**
     * 添加物品位置查询示例
     */
    fun appendItemPositionExamples(prompt: StringBuilder) {
        prompt.append("## 物品位置查询示例\n")
        
        prompt.append("用户：\"我把牛奶放到哪了？\"\n")
        // Every ITEM_POSITION example carries limit 5, a field that appendOutputFormat does not
        // list.
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"牛奶\",\"limit\":5}]\n\n")
        
        prompt.append("用户：\"饮用水放在哪了？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"饮用水\",\"limit\":5}]\n\n")
        
        prompt.append("用户：\"纸巾在哪个位置？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"纸巾\",\"limit\":5}]\n\n")
        
        prompt.append("用户：\"我的手机充电器放哪里了？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"手机充电器\",\"limit\":5}]\n\n")
        
        prompt.append("用户：\"找到苹果的位置\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"苹果\",\"limit\":5}]\n\n")
    }

    /**
     * 添加库存不足查询示例
     */
    fun appendLowStockExamples(prompt: StringBuilder) {
        prompt.append("## 库存不足查询示例\n")
        
        prompt.append("用户：\"书架上还有没有牛奶？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"locationCategoryId\":\"Real_ID\",\"itemName\":\"牛奶\"}]\n\n")
        
        prompt.append("用户：\"冰箱里还有没有牛奶和鸡蛋？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"locationCategoryId\":\"Real_ID\",\"itemName\":\"牛奶\"}]\n\n")
        
        prompt.append("用户：\"我还有多少怡宝矿泉水？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"itemName\":\"怡宝矿泉水\"}]\n\n")
        
        prompt.append("用户：\"是不是需要买牛奶了？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"itemName\":\"牛奶\"}]\n\n")
        
        prompt.append("用户：\"最近有什么东西快要用完了？\"\n")
        // A stock question with no item, place or category gives a bare LOW_STOCK object with no
        // filters.
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\"}]\n\n")
        
        prompt.append("用户：\"最近冰箱有什么东西快要用完了？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"最近食物有什么东西快要用完了？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\",\"itemCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"我有什么东西需要买了？\"\n")
        prompt.append("返回：[{\"queryType\":\"LOW_STOCK\"}]\n\n")
    }

    /**
     * 添加复杂组合查询示例
     */
    fun appendComplexQueryExamples(prompt: StringBuilder) {
        prompt.append("## 复杂组合查询示例\n")
        
        prompt.append("用户：\"查看一下零食分类下有什么东西快过期了？\"\n")
        // "About to expire" with no stated span gets daysRange 30 here, while the egg-in-fridge
        // example below gets 60.
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"itemCategoryId\":\"Real_ID\",\"daysRange\":30}]\n\n")
        
        prompt.append("用户：\"冰箱里的鸡蛋还有多久过期？\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"locationCategoryId\":\"Real_ID\",\"itemName\":\"鸡蛋\",\"daysRange\":60}]\n\n")
        
        prompt.append("用户：\"列出客厅抽屉里的所有物品\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_LIST\",\"locationCategoryId\":\"Real_ID\"}]\n\n")
        
        prompt.append("用户：\"上次买的纸巾放在哪个柜子里？\"\n")
        prompt.append("返回：[{\"queryType\":\"ITEM_POSITION\",\"itemName\":\"纸巾\",\"limit\":5}]\n\n")
        
        prompt.append("用户：\"厨房里快过期的调味品有哪些？\"\n")
        prompt.append("返回：[{\"queryType\":\"EXPIRE_INFO\",\"locationCategoryId\":\"Real_ID\",\"itemCategoryId\":\"Real_ID\",\"daysRange\":30}]\n\n")
    }

    /**
     * 添加用户查询到提示词
     */
    fun appendUserQuery(prompt: StringBuilder, userInput: String) {
        prompt.append("\n# 当前用户查询\n")
        prompt.append("请根据以上规则和示例，解析以下用户查询意图：\n")
        // The user's text is inserted as-is between double quotes, with no escaping.
        prompt.append("用户输入：\"$userInput\"\n\n")
        prompt.append("# 返回要求\n")
        // The closing line repeats the JSON-only rule and ties category IDs to the background
        // information.
        prompt.append("只返回JSON数组格式，不要任何解释性文字。确保分类ID来自背景信息中的真实ID。\n")
    }

    /**
     * 构建简化的查询意图解析提示词
     * 在完整提示词构建失败时使用
     */
    fun appendIntentPrompt(prompt: StringBuilder, userInput: String) {
        // This is a public method and can also be called on its own. It only appends and never
        // resets the builder.
        prompt.append("# 查询意图解析\n")
        prompt.append("解析用户查询意图，返回JSON格式\n")
        prompt.append("用户输入：\"$userInput\"\n")
        // The template lists the queryType choices joined by "|", uses empty strings for the text
        // fields and gives daysRange 30 as its sample value.
        prompt.append("返回格式：[{\"queryType\":\"EXPIRE_INFO|ITEM_LIST|ITEM_POSITION|LOW_STOCK\",\"itemName\":\"\",\"itemCategoryId\":\"\",\"locationCategoryId\":\"\",\"daysRange\":30}]\n")
    }
}
