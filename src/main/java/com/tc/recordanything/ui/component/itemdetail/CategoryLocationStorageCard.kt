/*
 * Shows three rows, for category, location and storage method. Each row displays the breadcrumb of
 * the last id in its path and, while editing, opens a tree chooser on tap. Every row reads its
 * tree and breadcrumb text from the shared CategoryIndexes by owner type. On confirm, a row hands
 * back a root-to-node id path rebuilt from that same tree.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.model.findPath
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.categorydialog.CategoryChooserDialog

/**
 * 分类 / 位置 / 存储方式卡片。Each path is the id path from the tree root to the chosen node;
 * the category tree is the one of the item type (owner type = item_type_id), locations are owner
 * type 4 and storage methods owner type 5.
 */
@Composable
fun CategoryLocationStorageCard(
    isEditing: Boolean,
    productTypeId: Long,
    categoryIndexes: CategoryRepository.CategoryIndexes,
    categoryPath: List<String>,
    locationPath: List<String>,
    storagePath: List<String>,
    onCategoryComplete: (List<String>) -> Unit,
    onLocationComplete: (List<String>) -> Unit,
    onStorageComplete: (List<String>) -> Unit,
) {
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.margin),
            verticalArrangement = Arrangement.spacedBy(ComponentSizes.padding)
        ) {
            Text("位置与分类", style = MaterialTheme.typography.titleMedium)
            // Because the category row uses productTypeId as its owner type, changing the item
            // type switches this row to a different tree.
            PathRow("分类", productTypeId, categoryIndexes, categoryPath, isEditing, onCategoryComplete)
            PathRow("位置", 4L, categoryIndexes, locationPath, isEditing, onLocationComplete)
            PathRow("存储方式", 5L, categoryIndexes, storagePath, isEditing, onStorageComplete)
        }
    }
}

/**
 * Each row keeps its own chooser-open flag, so the three dialogs open independently of one
 * another.
 */
@Composable
private fun PathRow(
    label: String,
    ownerType: Long,
    indexes: CategoryRepository.CategoryIndexes,
    path: List<String>,
    isEditing: Boolean,
    onComplete: (List<String>) -> Unit
) {
    var chooserOpen by remember { mutableStateOf(false) }
    // An owner type missing from the index yields an empty tree rather than an error.
    val roots = indexes.trees[ownerType] ?: emptyList()
    // Only the last id is looked up, in that owner type's breadcrumb map. An empty path, a missing
    // map or an unknown id all fall back to 未设置; for example, path ["a", "b"] shows
    // breadcrumbs[ownerType]["b"].
    val text = path.lastOrNull()?.let { indexes.breadcrumbs[ownerType]?.get(it) } ?: "未设置"
    // The whole row is the tap target, and taps do nothing unless editing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = isEditing) { chooserOpen = true }
            .padding(vertical = 8.dp)
    ) {
        Text("$label：", style = MaterialTheme.typography.bodyMedium)
        Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
    }
    if (chooserOpen) {
        // Only the current leaf is preselected. The chooser gets the same roots that are later
        // used to rebuild the path. If no id is ticked, or the ticked id is not found in roots,
        // the row reports an empty list, which clears the path.
        CategoryChooserDialog(
            roots = roots,
            selectedIds = path.takeLast(1),
            onDismiss = { chooserOpen = false },
            onConfirm = { ids ->
                chooserOpen = false
                // The last ticked node is the one kept; its path is rebuilt from the tree.
                val leaf = ids.lastOrNull()
                onComplete(leaf?.let { id -> findPath(roots, id)?.map { it.data.category_id } } ?: emptyList())
            },
            ownerType = ownerType,
            navigator = LocalNavigator.currentOrThrow
        )
    }
}
