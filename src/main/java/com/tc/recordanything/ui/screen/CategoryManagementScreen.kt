/*
 * Reads the category trees from CategoryDataManager's index flow, takes the roots and the
 * id-to-node map for this owner type, flattens them into rows with buildSnapshot according to the
 * expanded ids, and hands the rows to OrganizeCategoryList. Every edit goes through a
 * CategoryRepository in a coroutine from the composition scope, and the screen never changes the
 * trees in memory itself, so edits show up only when the index flow emits again. Separate state
 * values decide which dialog is open (nameDialog, moving, deleting), and mode together with
 * selectedIds drives batch deletion.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.category.managedTreeTitle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.categorydialog.CategoryChooserDialog
import com.tc.recordanything.ui.screen.categorymanagement.CategoryAction
import com.tc.recordanything.ui.screen.categorymanagement.ManagementPageMode
import com.tc.recordanything.ui.screen.categorymanagement.OrganizeCategoryList
import com.tc.recordanything.ui.screen.categorymanagement.buildSnapshot
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.newRandomId
import kotlinx.coroutines.launch
import product.ItemCategory

/**
 * 分类管理: edits one category tree, the one whose category_owner_type is [categoryId] (an item
 * type 0-3, locations 4 or storage methods 5). Rows expand, drag among siblings after a long
 * press, and offer add child / rename / move / delete; batch mode deletes the ticked subtrees.
 */
class CategoryManagementScreen(private val categoryId: Long) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // The constructor argument is used as the category_owner_type key for reading trees and
        // for writing new rows.
        val ownerType = categoryId
        // remember keeps one repository for as long as this screen's composition lives.
        val repository = remember { CategoryRepository() }
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()
        // Starting from the manager's current index gives the first frame data without waiting for
        // an emission. The value may still be null, which the orEmpty calls below handle.
        val indexes by CategoryDataManager.categoryIndexFlow.collectAsState(initial = CategoryDataManager.instance.getCategoryIndex())
        // This and the state below use plain remember, so expansion, mode, ticks and open dialogs
        // reset whenever the composition is recreated.
        var expandedIds by remember { mutableStateOf(emptySet<String>()) }
        var mode by remember { mutableStateOf(ManagementPageMode.BROWSE) }
        var selectedIds by remember { mutableStateOf(emptySet<String>()) }
        // (parent or null for a new root, row being renamed or null for a new category)
        var nameDialog by remember { mutableStateOf<Pair<ItemCategory?, ItemCategory?>?>(null) }
        var moving by remember { mutableStateOf<ItemCategory?>(null) }
        var deleting by remember { mutableStateOf<List<String>?>(null) }

        // A null index, or an index with no entry for this owner type, gives empty roots and an
        // empty map, which leads to the empty-state text.
        val roots = indexes?.trees?.get(ownerType).orEmpty()
        val nodes = indexes?.idToNode?.get(ownerType).orEmpty()
        // The flattened rows are rebuilt only when roots or expandedIds change by equality, not on
        // every recomposition.
        val items = remember(roots, expandedIds) { buildSnapshot(roots, expandedIds).items }
        val batch = mode == ManagementPageMode.BATCH_DELETE

        // In batch mode, back leaves batch mode and clears the ticks instead of leaving the
        // screen.
        SafeTopScaffold(
            title = managedTreeTitle(ownerType),
            onBack = { if (batch) { mode = ManagementPageMode.BROWSE; selectedIds = emptySet() } else navigator.pop() },
            actions = {
                if (!batch) {
                    // The pair (null, null) opens the name dialog for a new root category. The add
                    // button is hidden during batch deletion.
                    IconButton(onClick = { nameDialog = null to null }) { Icon(Icons.Filled.Add, "新增一级分类") }
                }
                TextButton(onClick = {
                    mode = if (batch) ManagementPageMode.BROWSE else ManagementPageMode.BATCH_DELETE
                    selectedIds = emptySet()
                }) { Text(if (batch) "完成" else "批量删除") }
            },
        ) { padding, toastState ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The hint is drawn under the list in the same Box, and the list is still composed
                // when it is empty.
                if (items.isEmpty()) {
                    Text("暂无分类，点击右上角 + 新增", Modifier.align(Alignment.Center), color = AppColors.textSecondary)
                }
                // This screen has no search, so the query is fixed empty. isOrganizing switches
                // the list to tick-selection while in batch mode.
                OrganizeCategoryList(
                    listState = listState,
                    snapshotItems = items,
                    searchQuery = "",
                    isSearching = false,
                    isOrganizing = batch,
                    selectedKeys = selectedIds,
                    onToggleExpand = { id -> expandedIds = if (id in expandedIds) expandedIds - id else expandedIds + id },
                    onItemClick = { id ->
                        if (batch) selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id
                        else if (nodes[id]?.children?.isNotEmpty() == true) {
                            // Outside batch mode, tapping a row toggles it only when it has
                            // children, so tapping a leaf does nothing.
                            expandedIds = if (id in expandedIds) expandedIds - id else expandedIds + id
                        }
                    },
                    onCommitReorder = { _, siblingIds ->
                        scope.launch { repository.reorderCategories(siblingIds.mapIndexed { i, id -> id to i.toLong() }) }
                    },
                    onAction = { id, action ->
                        val row = nodes[id]?.data ?: return@OrganizeCategoryList
                        when (action) {
                            // Actions only reach here when id is found in nodes. ADD_CHILD puts
                            // the row first in the pair as the parent, and RENAME puts it second
                            // as the row to rename.
                            CategoryAction.ADD_CHILD -> nameDialog = row to null
                            CategoryAction.RENAME -> nameDialog = null to row
                            CategoryAction.MOVE -> moving = row
                            // A single delete goes through the same confirmation dialog as a batch
                            // delete, using a one-element list.
                            CategoryAction.DELETE -> deleting = listOf(id)
                        }
                    },
                )
                // The delete button is drawn over the bottom of the list and stays disabled until
                // at least one row is ticked.
                if (batch) {
                    Button(
                        onClick = { deleting = selectedIds.toList() },
                        enabled = selectedIds.isNotEmpty(),
                        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppColors.errorRed),
                    ) { Text("删除所选（${selectedIds.size}）") }
                }
            }

            // The title is picked in order: a renamed row wins, then a parent, and (null, null)
            // means a new root.
            nameDialog?.let { (parent, renamed) ->
                CategoryNameDialog(
                    title = if (renamed != null) "重命名" else if (parent != null) "新增子分类" else "新增一级分类",
                    initial = renamed?.name.orEmpty(),
                    onDismiss = { nameDialog = null },
                    onConfirm = { name ->
                        nameDialog = null
                        val now = DateTimeUtils.currentTimeSeconds()
                        scope.launch {
                            // Renaming copies the row, so only name and updated_at change.
                            if (renamed != null) {
                                repository.update(renamed.copy(name = name, updated_at = now))
                            } else {
                                // sort_order is set to the sibling count, placing the new row
                                // after siblings numbered 0 to n-1; for example, a parent with 3
                                // children gives the new child sort_order 3. level is the parent's
                                // level plus 1, so a root gets level 1 and a child of a level-2
                                // category gets level 3.
                                val siblings = if (parent != null) nodes[parent.category_id]?.children.orEmpty() else roots
                                repository.insert(
                                    ItemCategory(
                                        id = 0L,
                                        category_id = newRandomId(),
                                        category_icon = null,
                                        name = name,
                                        parent_id = parent?.category_id,
                                        level = (parent?.level ?: 0L) + 1,
                                        category_owner_type = ownerType,
                                        created_at = now,
                                        updated_at = now,
                                        sort_order = siblings.size.toLong(),
                                    )
                                )
                                // The parent is expanded so the new child is visible once the
                                // index emits the new tree.
                                parent?.let { expandedIds = expandedIds + it.category_id }
                            }
                            // This toast is shown after the update or insert call returns.
                            toastState.show("已保存", ToastState.ToastType.SUCCESS)
                        }
                    },
                )
            }

            // Only the last ticked id counts as the new parent; an empty list passes null.
            moving?.let { row ->
                // Nothing ticked moves the category to the top level.
                CategoryChooserDialog(
                    roots = roots,
                    selectedIds = emptyList(),
                    onDismiss = { moving = null },
                    onConfirm = { ids ->
                        moving = null
                        scope.launch {
                            // moveCategory returns false when it refuses the move, and the warning
                            // text lists the refusal cases the UI expects.
                            if (repository.moveCategory(row.category_id, ids.lastOrNull(), ownerType)) {
                                toastState.show("已移动", ToastState.ToastType.SUCCESS)
                            } else {
                                toastState.show("无法移动：层级超限、同名或移到自身下级", ToastState.ToastType.WARNING)
                            }
                        }
                    },
                    ownerType = ownerType,
                    navigator = navigator,
                )
            }

            // One confirmation covers both single and batch deletes; the message states the count
            // of ids passed in.
            deleting?.let { ids ->
                AlertDialog(
                    onDismissRequest = { deleting = null },
                    title = { Text("确认删除") },
                    text = { Text("将删除${ids.size}个分类及其全部子分类，此操作不可撤销。") },
                    confirmButton = {
                        TextButton(onClick = {
                            deleting = null
                            scope.launch {
                                // deleteCascade runs once per id, in list order, within one
                                // coroutine.
                                ids.forEach { repository.deleteCascade(ownerType, it) }
                                // Deleting always clears the ticks and returns to browse mode,
                                // including a single delete started from browse mode.
                                selectedIds = emptySet()
                                mode = ManagementPageMode.BROWSE
                                toastState.show("已删除", ToastState.ToastType.SUCCESS)
                            }
                        }) { Text("删除", color = AppColors.errorRed) }
                    },
                    dismissButton = { TextButton(onClick = { deleting = null }) { Text("取消") } },
                )
            }
        }
    }
}

/** One-field dialog for a category name; confirm is enabled once the trimmed name is not blank. */
@Composable
private fun CategoryNameDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The field state is created when the dialog enters the composition. nameDialog is set to null
    // on close, so each opening starts again from initial.
    var name by remember { mutableStateOf(initial) }
    // onConfirm receives the trimmed name, and the enabled check means it is never blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, placeholder = { Text("分类名称") }) },
        confirmButton = { TextButton(onClick = { onConfirm(name.trim()) }, enabled = name.isNotBlank()) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
