/*
 * Defines the fixed set of quantity units as lookup tables keyed by unit name, keeping counting
 * and packaging units apart from weight units (毫克, 克, 千克) and volume units (毫升, 升). normalizeUnit
 * turns raw text such as "kg" into a canonical key. That key then indexes the other maps:
 * unitFactors and integerFactors give the scale within a family, unitDisplayNames gives the
 * family's shown unit, and unitSiblings gives the units a value may be switched between. Every
 * table is built once and never changed, so calls need no particular order.
 */
package app.catalog

object UnitCatalog {
    /**
     * The insertion-ordered map iterates as 个, 毫克, 克, 千克, 毫升, 升; only these six units have an
     * entry, so a lookup for any other unit returns null.
     */
    val unitScales: Map<String, Int> =
        kotlin.collections.LinkedHashMap<String, Int>().apply {
            put("个", 1)
            put("毫克", 10)
            put("克", 10)
            put("千克", 1)
            put("毫升", 10)
            put("升", 1)
        }

    /**
     * Has 26 keys; 台, 部, 份, 封, 杯, 碗 and 罐 from unitNames have no entry, so a lookup for them
     * returns null and callers need a fallback.
     */
    val unitDecimals = mapOf(
        "千克" to 3,
        "克" to 2,
        "毫克" to 1,
        "升" to 3,
        "毫升" to 2,
        "个" to 1,
        "次" to 1,
        "包" to 1,
        "盒" to 1,
        "袋" to 1,
        "瓶" to 1,
        "桶" to 1,
        "张" to 1,
        "片" to 1,
        "块" to 1,
        "件" to 1,
        "条" to 1,
        "副" to 1,
        "颗" to 1,
        "粒" to 1,
        "箱" to 1,
        "卷" to 1,
        "套" to 1,
        "组" to 1,
        "本" to 1,
        "支" to 1
    )

    /**
     * All 33 canonical unit names in a fixed order; each name appears in exactly one of the
     * unitGroups below.
     */
    val unitNames: Array<String> = arrayOf(
        "个", "次", "袋", "瓶", "毫克", "克", "千克", "毫升", "升", "包", "盒", "桶",
        "张", "片", "块", "件", "条", "副", "颗", "粒", "箱", "卷", "套", "组", "本", "支", "台", "部", "份", "封", "杯", "碗", "罐"
    )

    /**
     * Splits the units into four named groups: counting words, container and packaging words,
     * weight units and volume units.
     */
    val unitGroups: List<UnitGroup> = listOf(
        UnitGroup(
            name = "通用计数",
            units = listOf("个", "件", "条", "张", "片", "块", "副", "颗", "粒", "次", "本", "支", "台", "部", "份", "封", "杯", "碗")
        ),
        UnitGroup(
            name = "容器包装",
            units = listOf("袋", "包", "盒", "瓶", "桶", "箱", "卷", "套", "组", "罐")
        ),
        UnitGroup(
            name = "重量单位",
            units = listOf("毫克", "克", "千克")
        ),
        UnitGroup(
            name = "容积单位",
            units = listOf("毫升", "升")
        )
    )

    /**
     * Multipliers to the family's base unit, which is 克 for weight and 毫升 for volume: 2 千克 gives 2
     * × 1000.0 = 2000 克, and 500 毫克 gives 0.5 克. Every counting or packaging unit uses 1.0, so its
     * amount stays as entered.
     */
    val unitFactors: Map<String, Double> = mapOf(
        "千克" to 1000.0,
        "克" to 1.0,
        "毫克" to 0.001,
        "升" to 1000.0,
        "毫升" to 1.0,
        "个" to 1.0,
        "次" to 1.0,
        "瓶" to 1.0,
        "袋" to 1.0,
        "盒" to 1.0,
        "桶" to 1.0,
        "张" to 1.0,
        "片" to 1.0,
        "块" to 1.0,
        "件" to 1.0,
        "条" to 1.0,
        "副" to 1.0,
        "颗" to 1.0,
        "粒" to 1.0,
        "包" to 1.0,
        "箱" to 1.0,
        "卷" to 1.0,
        "套" to 1.0,
        "组" to 1.0,
        "本" to 1.0,
        "支" to 1.0,
        "台" to 1.0,
        "部" to 1.0,
        "份" to 1.0,
        "封" to 1.0,
        "杯" to 1.0,
        "碗" to 1.0,
        "罐" to 1.0
    )

    /**
     * Integer factors based on the smallest unit, 毫克 for weight and 毫升 for volume, so 1 千克 is
     * 1,000,000 毫克 in whole numbers; the key set also decides which units isKnownUnit accepts.
     */
    private val integerFactors: Map<String, Int> = mapOf(
        "毫克" to 1,
        "克" to 1000,
        "千克" to 1000000,
        "毫升" to 1,
        "升" to 1000
    )

    /**
     * Keys are lower case because normalizeUnit lowercases its input first, so "KG" and "Kg" both
     * resolve to 千克; each Chinese unit maps to itself, so canonical input resolves unchanged.
     */
    private val unitAliasMap: Map<String, String> = mapOf(
        "g" to "克",
        "克" to "克",
        "gram" to "克",
        "grams" to "克",
        "kg" to "千克",
        "千克" to "千克",
        "kilogram" to "千克",
        "kilograms" to "千克",
        "mg" to "毫克",
        "毫克" to "毫克",
        "milligram" to "毫克",
        "milligrams" to "毫克",
        "ml" to "毫升",
        "毫升" to "毫升",
        "milliliter" to "毫升",
        "milliliters" to "毫升",
        "l" to "升",
        "升" to "升",
        "liter" to "升",
        "liters" to "升",
        "个" to "个",
        "次" to "次",
        "包" to "包",
        "盒" to "盒",
        "袋" to "袋",
        "瓶" to "瓶",
        "桶" to "桶",
        "张" to "张",
        "片" to "片",
        "块" to "块",
        "件" to "件",
        "条" to "条",
        "副" to "副",
        "颗" to "颗",
        "粒" to "粒",
        "箱" to "箱",
        "卷" to "卷",
        "套" to "套",
        "组" to "组",
        "本" to "本",
        "支" to "支",
        "台" to "台",
        "部" to "部",
        "份" to "份",
        "封" to "封",
        "杯" to "杯",
        "碗" to "碗",
        "罐" to "罐"
    )

    /**
     * Maps each unit to the unit its family is shown in: every weight maps to 克, every volume maps
     * to 毫升, and every other unit maps to itself.
     */
    val unitDisplayNames: Map<String, String> = mapOf(
        "毫克" to "克",
        "克" to "克",
        "千克" to "克",
        "毫升" to "毫升",
        "升" to "毫升",
        "个" to "个",
        "次" to "次",
        "包" to "包",
        "盒" to "盒",
        "袋" to "袋",
        "瓶" to "瓶",
        "桶" to "桶",
        "张" to "张",
        "片" to "片",
        "块" to "块",
        "件" to "件",
        "条" to "条",
        "副" to "副",
        "颗" to "颗",
        "粒" to "粒",
        "箱" to "箱",
        "卷" to "卷",
        "套" to "套",
        "组" to "组",
        "本" to "本",
        "支" to "支",
        "台" to "台",
        "部" to "部",
        "份" to "份",
        "封" to "封",
        "杯" to "杯",
        "碗" to "碗",
        "罐" to "罐"
    )

    /**
     * Maps each unit to the units it may be switched between, smallest first: a counting unit
     * lists only itself, a weight unit lists 毫克, 克, 千克, and a volume unit lists 毫升, 升.
     */
    val unitSiblings: Map<String, List<String>> =
        kotlin.collections.LinkedHashMap<String, List<String>>().apply {
            put("个", listOf("个"))
            put("次", listOf("次"))
            put("包", listOf("包"))
            put("盒", listOf("盒"))
            put("袋", listOf("袋"))
            put("瓶", listOf("瓶"))
            put("桶", listOf("桶"))
            put("张", listOf("张"))
            put("片", listOf("片"))
            put("块", listOf("块"))
            put("件", listOf("件"))
            put("条", listOf("条"))
            put("副", listOf("副"))
            put("颗", listOf("颗"))
            put("粒", listOf("粒"))
            put("箱", listOf("箱"))
            put("卷", listOf("卷"))
            put("套", listOf("套"))
            put("组", listOf("组"))
            put("本", listOf("本"))
            put("支", listOf("支"))
            put("台", listOf("台"))
            put("支", listOf("支"))
            put("部", listOf("部"))
            put("份", listOf("份"))
            put("封", listOf("封"))
            put("杯", listOf("杯"))
            put("碗", listOf("碗"))
            put("罐", listOf("罐"))
            put("毫克", listOf("毫克", "克", "千克"))
            put("克", listOf("毫克", "克", "千克"))
            put("千克", listOf("毫克", "克", "千克"))
            put("毫升", listOf("毫升", "升"))
            put("升", listOf("毫升", "升"))
        }

    /**
     * Returns the family's display unit, so 千克 gives 克; an unlisted key such as "kg" falls back to
     * 个, so aliases should go through normalizeUnit first.
     */
    fun getDisplayName(unit: String): String {
        val displayName = unitDisplayNames[unit]
        return displayName?.takeIf { it.isNotEmpty() } ?: "个"
    }

    /**
     * Chinese characters are unchanged by lowercasing, so they look up as given, while "ML"
     * becomes "ml" and maps to 毫升; input with no alias comes back unchanged and keeps its case, so
     * "Box" stays "Box".
     */
    fun normalizeUnit(unit: String): String {
        val key = unit.lowercase()
        return unitAliasMap[key] ?: unit
    }

    /**
     * True only for the five weight and volume units that have integer factors; counting units
     * such as 个 and aliases such as "kg" return false.
     */
    fun isKnownUnit(unit: String): Boolean {
        return integerFactors.containsKey(unit)
    }
}
