/*
 * Builds a text prompt that lists item-category and location paths, each tagged with a short
 * alias, and returns it with the alias-to-ID map. compressCategories reads the category index and
 * walks each tree depth-first through appendNodes and appendNode, while one AliasTable hands out C
 * and L aliases across both sections. The result is cached in a volatile field keyed only by
 * nodeLimit. A missing index returns a placeholder that is not cached.
 */
package com.tc.recordanything.services.bizutil

import app.catalog.ProductCategories
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.log.LogUtil

/**
 * 分类数据压缩器（短ID别名版）
 */
object CategoryPromptCompressor {

    data class CompressedCategoryPrompt(
        val nodeLimit: Int,
        val text: String,
        val aliasMap: Map<String, String>,
        val nodeCount: Int,
        val timestamp: Long
    )

    /**
     * Only one prompt is cached, so a call with a different nodeLimit rebuilds it and overwrites
     * this field.
     */
    @Volatile
    private var cachedPrompt: CompressedCategoryPrompt? = null

    fun compressCategories(nodeLimit: Int = 300): CompressedCategoryPrompt {
        // The volatile field is read once, so the check and the return use the same object.
        val snapshot = cachedPrompt
        if (snapshot != null && snapshot.nodeLimit == nodeLimit) {
            LogUtil.logger.debug("IntentAI", "分类提示词命中缓存(alias): limit=${nodeLimit}, nodes=${snapshot.nodeCount}, len=${snapshot.text.length}")
            return snapshot
        }

        LogUtil.logger.debug("IntentAI", "开始压缩分类数据, nodeLimit=$nodeLimit")

        val manager = CategoryDataManager.instance
        val index = manager.getCategoryIndex()
        if (index == null) {
            LogUtil.logger.warn("IntentAI", "分类索引为空，返回提示")
            // The placeholder is not cached, so a later call rebuilds the prompt once the index loads.
            return CompressedCategoryPrompt(
                nodeLimit = nodeLimit,
                text = "本地分类数据暂无",
                aliasMap = emptyMap(),
                nodeCount = 0,
                timestamp = DateTimeUtils.currentTimeSeconds()
            )
        }

        val aliasTable = AliasTable()
        val sb = StringBuilder().apply {
            append("### 1.[物品分类结构]\n")
            append("说明：使用“路径 -> [短ID]”展示分类\n")
        }

        // Item sections follow the order from getIdToNameList, and a category with no nodes gets
        // no header.
        val orderedCategories = ProductCategories.getIdToNameList()
        for ((categoryId, categoryName) in orderedCategories) {
            val nodes = index.trees[categoryId] ?: emptyList()
            if (nodes.isEmpty()) continue
            appendNodes("@$categoryName", nodes, sb, aliasTable, nodeLimit, isLocation = false)
        }
        // Both counters start at 1, so a value still at 1 means no alias of that kind was handed
        // out.
        if (aliasTable.categoryCounter == 1) {
            sb.append("无物品分类数据\n")
        }

        sb.append("\n### 2.[位置分类结构]\n")
        sb.append("说明：使用“路径 -> [短ID]”展示分类\n")
        // Location nodes come from the tree under key 4L and get L aliases.
        appendNodes("@位置", index.trees[4L] ?: emptyList(), sb, aliasTable, nodeLimit, isLocation = true)
        if (aliasTable.locationCounter == 1) {
            sb.append("无位置分类数据\n")
        }
        sb.append("\n")

        // nodeCount takes depth, which counts the lines written across both sections rather than
        // any tree depth.
        val result = CompressedCategoryPrompt(
            nodeLimit = nodeLimit,
            text = sb.toString(),
            aliasMap = aliasTable.aliases.toMap(),
            nodeCount = aliasTable.depth,
            timestamp = DateTimeUtils.currentTimeSeconds()
        )
        cachedPrompt = result
        LogUtil.logger.debug("IntentAI", "分类数据压缩完成(alias): nodes=${result.nodeCount}, len=${result.text.length}")
        return result
    }

    private fun appendNodes(
        categoryHeader: String,
        nodes: List<CategoryNode>,
        sb: StringBuilder,
        aliasTable: AliasTable,
        nodeLimit: Int,
        isLocation: Boolean
    ) {
        if (nodes.isEmpty()) return
        sb.append(categoryHeader).append('\n')
        // The limit applies per section because each call starts its own counter at 0, held in an
        // array so that recursive calls share it. With nodeLimit 300, each item category and the
        // location section can each show up to 300 lines.
        val counter = intArrayOf(0)
        val path = ArrayDeque<String>()
        for (node in nodes) {
            if (counter[0] >= nodeLimit) break
            appendNode(node, sb, aliasTable, nodeLimit, counter, path, isLocation)
        }
        if (counter[0] >= nodeLimit) {
            sb.append("...（已截断，仅展示前 $nodeLimit 个节点）").append('\n')
        }
    }

    private fun appendNode(
        node: CategoryNode,
        sb: StringBuilder,
        aliasTable: AliasTable,
        nodeLimit: Int,
        counter: IntArray,
        path: ArrayDeque<String>,
        isLocation: Boolean
    ) {
        if (counter[0] >= nodeLimit) return
        // The path holds the names from the section root to this node and is popped after the
        // children, so the next sibling starts from its parent's path.
        path.addLast(node.data.name)
        val pathStr = path.joinToString(">")
        // Nodes are listed in pre-order, so a parent's line comes before its children's lines,
        // e.g. "A>B -> [C03]".
        val alias = aliasTable.aliasFor(node.data.category_id, isLocation)
        sb.append("- ").append(pathStr).append(" -> [").append(alias).append("]").append('\n')
        counter[0]++
        aliasTable.depth++
        for (child in node.children) {
            if (counter[0] >= nodeLimit) break
            appendNode(child, sb, aliasTable, nodeLimit, counter, path, isLocation)
        }
        path.removeLast()
    }

    private class AliasTable {
        val aliases = linkedMapOf<String, String>()
        var categoryCounter = 1
        var locationCounter = 1
        var depth = 0

        /**
         * Existing aliases are found by scanning the values, so a category ID seen again reuses
         * its first alias, whichever section created it.
         */
        fun aliasFor(categoryId: String, isLocation: Boolean): String {
            val existed = aliases.entries.firstOrNull { it.value == categoryId }?.key
            if (existed != null) return existed
            // The counter is used and then incremented, and padded to two digits. For example, the
            // first item alias is C01 and the hundredth is C100, since padStart never cuts digits.
            val alias = if (isLocation) {
                "L" + (locationCounter++).toString().padStart(2, '0')
            } else {
                "C" + (categoryCounter++).toString().padStart(2, '0')
            }
            aliases[alias] = categoryId
            return alias
        }
    }
}
