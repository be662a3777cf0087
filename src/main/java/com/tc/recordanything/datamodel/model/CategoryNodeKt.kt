/*
 * Turns a flat list of ItemCategory rows into a forest of CategoryNode trees and answers lookups
 * over it. buildCategoryForest links children to parents by parent_id and orders siblings by
 * sort_order, then by newest updated_at. Every other function takes the returned roots and walks
 * them depth-first to build breadcrumbs, id maps, root-to-target paths, a preorder list or the
 * children at a navigation path.
 */
@file:JvmName("CategoryNodeKt")

package com.tc.recordanything.datamodel.model

import product.ItemCategory

/**
 * buildCategoryForest：建構分類森林（根節點列表）
 */
fun buildCategoryForest(categories: List<ItemCategory>): List<CategoryNode> {
    // 建立 category_id -> ItemCategory 映射表
    val categoryMap = categories.associateBy { it.category_id }
    
    // 建立 parent_id -> List<ItemCategory> 映射表（儲存子節點）
    val childrenMap = mutableMapOf<String, MutableList<ItemCategory>>()
    
    // 排序並收集子節點（sort_order 升冪，updated_at 降冪）
    val sorted = categories.sortedWith(compareBy<ItemCategory> { it.sort_order }.thenByDescending { it.updated_at })
    
    // A trimmed parent_id that names a known category makes this category a child; walking the
    // sorted list keeps each child list in sort_order-then-newest order.
    sorted.forEach { category ->
        val parentId = category.parent_id?.trim().orEmpty()
        if (parentId.isNotEmpty() && categoryMap.containsKey(parentId)) {
            childrenMap.getOrPut(parentId) { mutableListOf() }.add(category)
        }
    }
    
    // 收集根節點（parent_id 為空或找不到對應的父節點）
    val rootCategories = mutableListOf<ItemCategory>()
    sorted.forEach { category ->
        val parentId = category.parent_id?.trim().orEmpty()
        // This is the exact opposite of the test in the loop above, so a blank or unknown
        // parent_id makes the category a root.
        if (parentId.isEmpty() || !categoryMap.containsKey(parentId)) {
            rootCategories.add(category)
        }
    }
    
    // 遞迴建構節點
    fun build(category: ItemCategory): CategoryNode {
        // A category with no entry in childrenMap becomes a leaf with no children.
        val children = childrenMap[category.category_id].orEmpty()
            .map { build(it) }
        return CategoryNode(
            data = category,
            children = children
        )
    }
    
    return rootCategories.map { build(it) }
}

/**
 * buildBreadcrumbMap：建構 category_id -> breadcrumb path 的映射
 * 
 * breadcrumbPath 範例: "主食 → 米飯類 → 白米" 或 "蔬菜"
 * 使用 " → " 分隔各層級
 * 
 * @param roots 分類根節點列表
 * @return Map<category_id, breadcrumbPath>
 */
fun buildBreadcrumbMap(roots: List<CategoryNode>): Map<String, String> {
    val result = mutableMapOf<String, String>()
    
    fun dfs(node: CategoryNode, pathParts: List<String>) {
        // 計算當前節點的 breadcrumb
        val currentPath = pathParts + node.data.name
        // Example: 米飯類 under root 主食 gets "主食 → 米飯類".
        val breadcrumb = currentPath.joinToString(" → ")
        result[node.data.category_id] = breadcrumb
        
        // 遞迴處理子節點
        node.children.forEach { child ->
            dfs(child, currentPath)
        }
    }
    
    roots.forEach { root ->
        dfs(root, emptyList())
    }
    
    return result
}

/**
 * findPath：找到從根到目標節點的路徑（DFS）
 */
fun findPath(roots: List<CategoryNode>, targetId: String): List<CategoryNode>? {
    for (root in roots) {
        // Roots are tried in order with a fresh path each, so the first preorder match wins.
        val result = findPathHelper(root, targetId, mutableListOf())
        if (result != null) return result
    }
    
    return null
}

private fun findPathHelper(node: CategoryNode, targetId: String, currentPath: MutableList<CategoryNode>): List<CategoryNode>? {
    // One list is shared by the whole search: a node is pushed on entry and popped when its
    // subtree misses, so the list holds the chain from the root to the current node.
    currentPath.add(node)
    
    if (node.data.category_id == targetId) {
        return currentPath.toList()
    }
    
    for (child in node.children) {
        val result = findPathHelper(child, targetId, currentPath)
        if (result != null) return result
    }
    
    currentPath.removeAt(currentPath.size - 1)
    return null
}

/**
 * childrenOfPath：根據導航路徑取得目前應該顯示的子節點列表
 */
fun childrenOfPath(roots: List<CategoryNode>, pathIds: List<String>): List<CategoryNode> {
    if (pathIds.isEmpty()) return roots
    
    var current = roots
    // Each id must match a node on the current level, e.g. [A, B] yields B's children only when B
    // is a child of A; any miss gives an empty list.
    for (id in pathIds) {
        val next = current.firstOrNull { it.data.category_id == id } ?: return emptyList()
        current = next.children
    }
    return current
}

/**
 * buildIdToNode：建立 ID -> CategoryNode 映射表
 */
fun buildIdToNode(roots: List<CategoryNode>): Map<String, CategoryNode> {
    val map = mutableMapOf<String, CategoryNode>()
    
    fun dfs(node: CategoryNode) {
        map[node.data.category_id] = node
        for (child in node.children) {
            dfs(child)
        }
    }
    
    roots.forEach { root -> dfs(root) }
    return map
}

/**
 * flatten：展平樹結構為列表（前序遍歷）
 */
fun CategoryNode.flatten(): List<CategoryNode> {
    // Preorder: each node comes before its whole subtree, then the next sibling follows.
    return listOf(this) + children.flatMap { it.flatten() }
}
