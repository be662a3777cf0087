/*
 * Lets the user walk down a category tree and tick categories at any level. The walk is kept as a
 * stack of opened nodes. On each recomposition the visible level is looked up again from the ids
 * along that stack. The ticks live in a separate list, seeded once from selectedIds, so they
 * survive moving between levels. Confirm hands back a copy of that list, while dismiss drops it.
 */
package com.tc.recordanything.ui.component.common.categorydialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.model.childrenOfPath
import com.tc.recordanything.ui.component.common.AppColors

/**
 * Picks categories of one owner type from the tree [roots]: a row with children opens that level,
 * the checkbox selects it. [onConfirm] gets the selected ids in the order they were ticked.
 * [ownerType] and [navigator] name the tree and the screen stack the dialog was opened from.
 */
@Composable
fun CategoryChooserDialog(
    roots: List<CategoryNode>,
    selectedIds: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
    ownerType: Long,
    navigator: Navigator,
) {
    // Stack of opened nodes, root first; empty means the top level is shown. It is remembered
    // without keys, so it persists while the dialog stays composed.
    val path = remember { mutableStateListOf<CategoryNode>() }
    // Seeded only on first composition, so later changes to selectedIds are not picked up while
    // the dialog stays composed.
    val selected = remember { mutableStateListOf<String>().apply { addAll(selectedIds) } }
    // Resolved through childrenOfPath from the category ids along the path, on every
    // recomposition.
    val level = childrenOfPath(roots, path.map { it.data.category_id })
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (path.isEmpty()) "选择分类" else path.joinToString(" / ") { it.data.name }) },
        text = {
            Column {
                if (path.isNotEmpty()) {
                    // Pops one level, and the title loses its last segment at the same time.
                    TextButton(onClick = { path.removeAt(path.lastIndex) }) { Text("返回上一级") }
                }
                if (level.isEmpty()) Text("暂无分类", color = AppColors.textSecondary)
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Ids must be unique within a level, as LazyColumn rejects duplicate keys.
                    items(level, key = { it.data.category_id }) { node ->
                        val id = node.data.category_id
                        // Tapping a row only descends when the row has children, so a leaf row can
                        // be ticked only through its checkbox.
                        Row(
                            Modifier.fillMaxWidth().clickable { if (node.children.isNotEmpty()) path.add(node) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Ticking appends, so the list keeps tick order, and unticking removes
                            // the id wherever it sits. Ids ticked on other levels stay in the
                            // list.
                            Checkbox(checked = id in selected, onCheckedChange = { if (it) selected.add(id) else selected.remove(id) })
                            CategoryIcon(node.data.category_icon, Modifier.size(20.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(node.data.name, Modifier.weight(1f).padding(vertical = 12.dp), color = AppColors.textPrimary)
                            // The arrow marks exactly the rows that the click rule above lets the
                            // user open.
                            if (node.children.isNotEmpty()) {
                                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下一级", tint = AppColors.textSecondary)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(selected.toList()) }) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
