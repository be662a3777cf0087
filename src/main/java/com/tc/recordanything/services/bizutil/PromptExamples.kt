/*
 * Builds the few-shot example text for an item-entry prompt and returns it as one string.
 * buildPromptExamples first lists every category name with its ID from ProductCategories. It then
 * calls appendExampleSection five times; each section pairs a sample user utterance with the JSON
 * array reply the model is expected to give. When hasProducts is true, it also appends a block
 * about adding details to an existing item: field-mapping notes and replies that carry only the
 * changed fields. Nothing is stored between calls, but the output embeds the clock time read
 * during each build.
 */
package com.tc.recordanything.services.bizutil

import app.catalog.ProductCategories
import com.tc.recordanything.util.DateTimeUtils

/**
 * 提示词示例构建器
 * 负责生成各种场景的 Few-Shot 示例
 */
object PromptExamples {

    /**
     * 获取当前时间
     */
    fun formatCurrentTime(): String {
        // Reads the current time in seconds and formats it through DateTimeUtils.formatDate, so
        // the output format is whatever that helper produces.
        val now = DateTimeUtils.currentTimeSeconds()
        return DateTimeUtils.formatDate(now)
    }

    /**
     * Holds one example: title goes into the example heading, userIntent is quoted as the input,
     * and responseJson is appended as is, with no escaping or JSON validation.
     */
    data class PromptExample(
        val title: String,
        val userIntent: String,
        val responseJson: String
    )

    /**
     * Declared as a StringBuilder extension inside the object, so buildPromptExamples can call it
     * on its own builder; callers outside need PromptExamples in scope.
     */
    fun StringBuilder.appendExampleSection(
        scenarioTitle: String,
        examples: List<PromptExample>
    ) {
        /**
         * Every section starts with a level-two heading, so an empty examples list still emits
         * that heading alone.
         */
        append("\n## $scenarioTitle\n")
        examples.forEach { example ->
            append("### 示例：$scenarioTitle - ${example.title}\n")
            // The time is read again for each example, so every example line carries the clock
            // value from the moment it was appended.
            append("【用户意图】当前时间=${formatCurrentTime()}，输入：\"${example.userIntent}\"\n")
            // Raw-string replies keep their line breaks and indentation in the output, while
            // single-line replies stay on one line.
            append("返回：${example.responseJson}\n")
        }
    }

    /**
     * 构建完整的提示词示例
     */
    fun buildPromptExamples(hasProducts: Boolean): String {
        // This one builder collects the header, every section and the optional supplement block,
        // and is turned into a string only at the end.
        val sb = StringBuilder()

        sb.append("\n# 示例说明\n")
        sb.append("## 示例中的背景信息：\n")
        sb.append("### 物品类型映射关系：\n")
        // Writes one line per name/ID pair, in the order getNameToIdList returns them; the
        // destructuring needs elements that provide component1 and component2.
        ProductCategories.getNameToIdList().forEach { (name, id) ->
            sb.append("- $name -> 类型ID: $id\n")
        }
        // Tells the model that the examples rely on the category mapping listed just above.
        sb.append("\n## 示例基于上面的【示例中的背景信息】来回答\n")

        // 分类示例场景
        sb.appendExampleSection(
            "单一单位基础场景（场景A）",
            listOf(
                PromptExample(
                    title = "只提到单一数量和单位",
                    userIntent = "买了3盒牛奶，一个月后到期，放在厨房",
                    responseJson = "[{\"itemName\":\"牛奶\",\"quantity\":3,\"unit\":\"盒\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"timecount\":1,\"timeunit\":\"month\"}]"
                ),
                PromptExample(
                    title = "重量单位（克/斤/千克）",
                    userIntent = "买了500克牛奶，保质期7天",
                    responseJson = "[{\"itemName\":\"牛奶\",\"quantity\":500,\"unit\":\"克\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"timecount\":7,\"timeunit\":\"day\"}]"
                ),
                PromptExample(
                    title = "价格+具体日期",
                    userIntent = "超市买了2袋大米，每袋50块，2025-08-20到期，放在储藏室",
                    responseJson = "[{\"itemName\":\"大米\",\"quantity\":2,\"unit\":\"袋\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"price\":100.0,\"expirationDate\":\"2025-08-20\"}]"
                )
            )
        )

        // In these replies quantity is the total in usage units, equal to storageQuantity times
        // unitPerStorage; for example, 2 boxes × 12 packs gives 24. In the "2箱40包" case,
        // unitPerStorage is derived as 40 / 2 = 20, and quantity stays 40.
        sb.appendExampleSection(
            "复合单位场景（场景B）- 买了X箱/盒/件，每箱/盒/件Y个",
            listOf(
                PromptExample(
                    title = "箱+包（明确说每箱几包）",
                    userIntent = "买了2箱牛奶，每箱12包，放在厨房",
                    responseJson = "[{\"itemName\":\"牛奶\",\"quantity\":24,\"unit\":\"包\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"storageQuantity\":2,\"storageUnit\":\"箱\",\"unitPerStorage\":12}]"
                ),
                PromptExample(
                    title = "盒+片（药品，每盒几片）",
                    userIntent = "买了3盒感冒药，每盒20片，保质期24个月",
                    responseJson = "[{\"itemName\":\"感冒药\",\"quantity\":60,\"unit\":\"片\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"timecount\":24,\"timeunit\":\"month\",\"storageQuantity\":3,\"storageUnit\":\"盒\",\"unitPerStorage\":20}]"
                ),
                PromptExample(
                    title = "X箱Y包（两数量两单位，推断每箱数量）",
                    userIntent = "补充了2箱40包纸巾",
                    responseJson = "[{\"itemName\":\"纸巾\",\"quantity\":40,\"unit\":\"包\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"storageQuantity\":2,\"storageUnit\":\"箱\",\"unitPerStorage\":20}]"
                ),
                PromptExample(
                    title = "件+盒（外包装+内包装）",
                    userIntent = "采购了1件牛奶，一件12盒",
                    responseJson = "[{\"itemName\":\"牛奶\",\"quantity\":12,\"unit\":\"盒\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"storageQuantity\":1,\"storageUnit\":\"件\",\"unitPerStorage\":12}]"
                ),
                PromptExample(
                    title = "首次录入复合单位+价格+保质期",
                    userIntent = "买了2箱牛奶，每箱15包，花了80元，保质期45天，放在冰箱",
                    responseJson = "[{\"itemName\":\"牛奶\",\"quantity\":30,\"unit\":\"包\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"price\":80.0,\"timecount\":45,\"timeunit\":\"day\",\"storageQuantity\":2,\"storageUnit\":\"箱\",\"unitPerStorage\":15}]"
                )
            )
        )

        // The food examples earlier use itemType 0, while these use 1 for clothing, 2 for
        // electronics and 3 for dishes.
        sb.appendExampleSection(
            "服饰/电子/菜品类型识别",
            listOf(
                PromptExample(
                    title = "衣物",
                    userIntent = "新买的羊毛大衣，深灰色，挂在衣帽间",
                    responseJson = "[{\"itemName\":\"羊毛大衣\",\"quantity\":1,\"unit\":\"件\",\"itemType\":1,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\"}]"
                ),
                PromptExample(
                    title = "电子产品",
                    userIntent = "刚买的iPhone 15手机，放在床头柜",
                    responseJson = "[{\"itemName\":\"iPhone 15手机\",\"quantity\":1,\"unit\":\"部\",\"itemType\":2,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\"}]"
                ),
                PromptExample(
                    title = "菜品 + 数量/器皿",
                    userIntent = "新增菜品番茄牛腩，做了两大碗，放在餐桌上",
                    responseJson = "[{\"itemName\":\"番茄牛腩\",\"quantity\":2,\"unit\":\"碗\",\"itemType\":3,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\"}]"
                )
            )
        )

        // Dates in replies are written as yyyy-MM-dd; a date given without a year, such as 5月10号,
        // appears as 2025-05-10. Shelf life is split into timecount and timeunit beside
        // productionDate.
        sb.appendExampleSection(
            "保质期/生产日期/价格组合",
            listOf(
                PromptExample(
                    title = "保质期+生产日期",
                    userIntent = "买了两罐蜂蜜，生产日期2025年6月1号，保质期12个月",
                    responseJson = "[{\"itemName\":\"蜂蜜\",\"quantity\":2,\"unit\":\"罐\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"timecount\":12,\"timeunit\":\"month\",\"productionDate\":\"2025-06-01\"}]"
                ),
                PromptExample(
                    title = "具体到期日+价格",
                    userIntent = "便利店购买了3瓶饮料，花了25块钱，5月10号到期，放置在书架",
                    responseJson = "[{\"itemName\":\"饮料\",\"quantity\":3,\"unit\":\"瓶\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"expirationDate\":\"2025-05-10\",\"price\":25.0}]"
                ),
                PromptExample(
                    title = "备注+购买日期",
                    userIntent = "2025年1月15日在天猫买了一瓶橄榄油，500ml，备注是双十一活动价",
                    responseJson = "[{\"itemName\":\"橄榄油\",\"quantity\":500,\"unit\":\"ml\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"purchaseDate\":\"2025-01-15\",\"description\":\"双十一活动价\"}]"
                )
            )
        )

        // Each item mentioned becomes its own array element. Price is the total paid (2 jin × 8
        // yuan gives 16.0), and "1周" becomes timecount 7 with timeunit day. In the mixed case,
        // only the milk gets composite fields (2 × 12 = 24), and the yogurt stays single-unit.
        sb.appendExampleSection(
            "多物品+自然语言混合描述",
            listOf(
                PromptExample(
                    title = "水果组合（单一单位）",
                    userIntent = "买了3个香蕉和5个橙子，放在厨房",
                    responseJson = """[
                        {"itemName":"香蕉","quantity":3,"unit":"个","itemType":0,"itemCategoryId":"Real_ID","locationCategoryId":"Real_ID"},
                        {"itemName":"橙子","quantity":5,"unit":"个","itemType":0,"itemCategoryId":"Real_ID","locationCategoryId":"Real_ID"}
                    ]"""
                ),
                PromptExample(
                    title = "含价格+不同单位",
                    userIntent = "买了2斤苹果，每斤8元，放在厨房水果篮，保质期1周",
                    responseJson = "[{\"itemName\":\"苹果\",\"quantity\":2,\"unit\":\"斤\",\"itemType\":0,\"itemCategoryId\":\"Real_ID\",\"locationCategoryId\":\"Real_ID\",\"timecount\":7,\"timeunit\":\"day\",\"price\":16.0}]"
                ),
                PromptExample(
                    title = "复合+单一混合采购",
                    userIntent = "采购了2箱牛奶（每箱12盒）和3盒酸奶，牛奶保质期45天放冰箱，酸奶8天后到期放客厅",
                    responseJson = """[
                        {"itemName":"牛奶","quantity":24,"unit":"盒","itemType":0,"itemCategoryId":"Real_ID","locationCategoryId":"Real_ID","timecount":45,"timeunit":"day","storageQuantity":2,"storageUnit":"箱","unitPerStorage":12},
                        {"itemName":"酸奶","quantity":3,"unit":"盒","itemType":0,"itemCategoryId":"Real_ID","locationCategoryId":"Real_ID","timecount":8,"timeunit":"day"}
                    ]"""
                )
            )
        )

        // The supplement block is added only when hasProducts is true, and it always comes after
        // all the general sections.
        if (hasProducts) {
            sb.append("\n# 二次录入/补充场景示例\n")
            // Here the time is printed once for the whole block, while appendExampleSection stamps
            // it on each example.
            sb.append("当前时间=${formatCurrentTime()}\n\n")

            // 字段语义映射示例
            sb.append("## 【重要】字段对应关系提醒（二次录入时）\n")
            // These notes map reply fields to stored item columns. In the composite case,
            // storageQuantity becomes item.quantity; in the single-unit case, quantity goes to
            // item.unit_conversion_rate instead.
            sb.append("- 购买数量 storageQuantity → 写入 item.quantity\n")
            sb.append("- 储存单位 storageUnit → 写入 item.quantity_unit\n")
            sb.append("- 可使用量 unitPerStorage → 写入 item.unit_conversion_rate\n")
            sb.append("- 使用单位 unit → 写入 item.usage_unit\n")
            sb.append("- 单一单位场景 quantity → 写入 item.unit_conversion_rate（可使用量）\n\n")

            // Supplement replies hold only the fields the user mentions, unlike first-entry
            // replies, which always include itemName, quantity, unit, itemType and itemCategoryId.
            sb.append("## 示例：补充到期时间\n")
            sb.append("【用户意图】这个东西2025年12月31日到期\n")
            sb.append("返回：[{\"expirationDate\":\"2025-12-31\"}]\n\n")

            sb.append("## 示例：补充生产日期+保质期\n")
            sb.append("【用户意图】生产日期是2025年3月1日，保质期18个月\n")
            sb.append("返回：[{\"productionDate\":\"2025-03-01\",\"timecount\":18,\"timeunit\":\"month\"}]\n\n")

            sb.append("## 示例：直接设置购买数量（复合单位场景，替换）\n")
            sb.append("【用户意图】现在有2箱（当前物品已有储存单位=箱）\n")
            // isAccumulate false means the given storageQuantity replaces the current value.
            sb.append("返回：[{\"storageQuantity\":2,\"isAccumulate\":false}]\n\n")

            sb.append("## 示例：累加购买数量（复合单位场景，累加）\n")
            sb.append("【用户意图】又买了2箱（当前物品已有储存单位=箱，购买数量=1）\n")
            // isAccumulate true means the value is added to the current one; with an existing 1
            // box, a reply of 2 leads to 1 + 2 = 3 boxes.
            sb.append("返回：[{\"storageQuantity\":2,\"isAccumulate\":true}]（系统将计算：1+2=3箱）\n\n")

            sb.append("## 示例：直接设置可使用量（单一单位场景，替换）\n")
            sb.append("【用户意图】现在有2包（当前物品无储存单位，单一单位场景）\n")
            // When the item has no storage unit, a quantity change is expressed with quantity and
            // unit instead of storageQuantity.
            sb.append("返回：[{\"quantity\":2,\"unit\":\"包\",\"isAccumulate\":false}]\n\n")

            sb.append("## 示例：补充购买日期\n")
            sb.append("【用户意图】购买日期是2025年1月15号\n")
            sb.append("返回：[{\"purchaseDate\":\"2025-01-15\"}]\n\n")

            sb.append("## 示例：补充备注\n")
            sb.append("【用户意图】备注一下，这个是朋友送的\n")
            // The reply paraphrases the note ("朋友送的" becomes "朋友赠送") instead of copying the user's
            // wording.
            sb.append("返回：[{\"description\":\"朋友赠送\"}]\n\n")

            // 首次录入复合单位示例（补充场景）
            sb.append("## 示例：补充首次复合单位信息（当前物品还没有储存单位）\n")
            // When the item has no storage unit yet, the reply sets storageQuantity, storageUnit,
            // unitPerStorage and unit together; unlike the first-entry composite examples, it
            // gives no total quantity.
            sb.append("【用户意图】其实我买的是2箱，每箱15包\n")
            sb.append("返回：[{\"storageQuantity\":2,\"storageUnit\":\"箱\",\"unitPerStorage\":15,\"unit\":\"包\"}]\n\n")
        }

        // Returns the accumulated text; it is rebuilt on every call because it depends on the
        // current time and on hasProducts.
        return sb.toString()
    }
}
