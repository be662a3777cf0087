/*
 * Shows a bottom sheet of filter controls for usage records without holding any filter value
 * itself. The current selections come in as parameters, and each change goes straight out through
 * a callback. The only local state is which tree chooser is open: tapping a tree row sets it,
 * which composes CategoryChooserDialog next to the sheet, and confirming or dismissing clears it.
 * Tree rows show breadcrumbs built from categoryIndexes and fall back to the raw id.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.catalog.StatusCatalog
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.model.CategoryNode
import com.tc.recordanything.datamodel.usecase.TimeRange
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.categorydialog.CategoryChooserDialog

/**
 * Filter sheet of the usage calendar: category, location (owner type 4) and storage method
 * (owner type 5) pickers, item status and the archived switch. Each choice is reported at once;
 * a tree choice is reported as a one-element path, an empty path clears it. [selectedTime] is the
 * summary range the records are shown for.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun UsageFilterSheet(
    selectedCategoryId: String?,
    selectedLocationId: String?,
    selectedStorageId: String?,
    selectedItemStatus: Int?,
    showArchived: Boolean,
    onDismiss: () -> Unit,
    onReset: () -> Unit,
    onCategorySelected: (List<String?>) -> Unit,
    onLocationSelected: (List<String?>) -> Unit,
    onStorageSelected: (List<String?>) -> Unit,
    onItemStatusSelected: (Int?) -> Unit,
    onShowArchivedChange: (Boolean) -> Unit,
    categoryIndexes: CategoryRepository.CategoryIndexes?,
    selectedTime: TimeRange
) {
    // The chooser dialog needs the navigator. currentOrThrow throws when no Voyager navigator is
    // provided above this sheet.
    val navigator = LocalNavigator.currentOrThrow
    // Owner type of the tree whose chooser is open, or null when none is open.
    var choosingOwnerType by remember { mutableStateOf<Long?>(null) }
    // Without indexes the map is empty, so every chooser opens with no roots and the category row
    // has no tree to open.
    val trees = categoryIndexes?.trees ?: emptyMap()
    // The index holds the selected item type's category tree besides locations (4) and storage (5).
    val categoryOwnerType = trees.keys.firstOrNull { it != 4L && it != 5L }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.cardBackground) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Any range other than YEARLY is labelled as this month.
                Text(
                    text = if (selectedTime == TimeRange.YEARLY) "筛选（本年）" else "筛选（本月）",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Reset only calls onReset; clearing the selections is left to the caller.
                TextButton(onClick = onReset) { Text("重置") }
            }
            // When the index has no tree other than 4 and 5, the category row shows 全部 and tapping
            // it does nothing.
            FilterTreeRow("分类", categoryOwnerType?.let { breadcrumb(categoryIndexes, it, selectedCategoryId) }) {
                if (categoryOwnerType != null) choosingOwnerType = categoryOwnerType
            }
            FilterTreeRow("位置", breadcrumb(categoryIndexes, 4L, selectedLocationId)) { choosingOwnerType = 4L }
            FilterTreeRow("存储方式", breadcrumb(categoryIndexes, 5L, selectedStorageId)) { choosingOwnerType = 5L }
            Text("物品状态", color = AppColors.textSecondary, style = MaterialTheme.typography.labelMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null status is swapped for a sentinel so that no chip is selected. Tapping a
                // chip always reports its own status, even when it is already selected, so this
                // sheet never sends null here.
                StatusCatalog.getStatusList().forEach { (label, status) ->
                    FilterChip(
                        selected = (selectedItemStatus ?: -999999999) == status,
                        onClick = { onItemStatusSelected(status) },
                        label = { Text(label) }
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("显示已归档物品", modifier = Modifier.weight(1f), color = AppColors.textPrimary)
                // The switch shows showArchived from the caller and only reports the new value. It
                // flips on screen once the caller passes the new value back.
                Switch(checked = showArchived, onCheckedChange = onShowArchivedChange)
            }
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("完成") }
        }
    }

    // Owner types 4 and 5 map to location and storage; any other value is treated as the category
    // tree.
    choosingOwnerType?.let { ownerType ->
        val selectedId = when (ownerType) {
            4L -> selectedLocationId
            5L -> selectedStorageId
            else -> selectedCategoryId
        }
        // Confirming and dismissing both reset choosingOwnerType, which removes the dialog on the
        // next composition.
        CategoryChooserDialog(
            roots = trees[ownerType] ?: emptyList<CategoryNode>(),
            selectedIds = listOfNotNull(selectedId),
            onDismiss = { choosingOwnerType = null },
            onConfirm = { ids ->
                // The last ticked entry wins; nothing ticked clears this filter.
                val path = listOfNotNull(ids.lastOrNull())
                when (ownerType) {
                    // For example, ids ["a", "b"] report ["b"], and an empty list reports [] to
                    // clear the filter.
                    4L -> onLocationSelected(path)
                    5L -> onStorageSelected(path)
                    else -> onCategorySelected(path)
                }
                choosingOwnerType = null
            },
            ownerType = ownerType,
            navigator = navigator
        )
    }
}

/**
 * Prefers the stored breadcrumb for the id and falls back to the id itself, so an unknown id or
 * missing indexes still show something. A null id gives null, which the row shows as 全部.
 */
private fun breadcrumb(indexes: CategoryRepository.CategoryIndexes?, ownerType: Long, id: String?): String? =
    id?.let { indexes?.breadcrumbs?.get(ownerType)?.get(it) ?: it }

/**
 * A full-width clickable row with the label on the left and the value on the right. The value is
 * in the primary colour, or shows 全部 in the secondary colour when it is null.
 */
@Composable
private fun FilterTreeRow(label: String, value: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = AppColors.textPrimary)
        Text(value ?: "全部", color = if (value == null) AppColors.textSecondary else AppColors.primary)
    }
}
