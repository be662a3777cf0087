package app.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tc.recordanything.ui.component.common.AppColors

/** The item types whose category trees can be managed; typeId is also the tree's owner type. */
internal val managedItemTypes = listOf(
    ItemTypeInfo(0L, "通用物品", "📦", Color(0xFF0284C7)),
    ItemTypeInfo(1L, "衣服", "👕", Color(0xFFEC4899)),
    ItemTypeInfo(2L, "电子产品", "📱", Color(0xFF7E57C2)),
    ItemTypeInfo(3L, "菜品", "🍜", Color(0xFFFF9F43)),
)

/** The trees that are not tied to an item type: locations (4) and storage methods (5). */
internal val managedDimensions = listOf(
    CategoryDimensionInfo(4L, "存放位置", "管理物品存放的位置", Color(0xFF009688)),
    CategoryDimensionInfo(5L, "存储方式", "管理常温、冷藏、冷冻等存储方式", Color(0xFF45B7D1)),
)

/** Screen title of the tree with the given owner type. */
internal fun managedTreeTitle(ownerType: Long): String =
    managedItemTypes.firstOrNull { it.typeId == ownerType }?.let { "${it.name}分类" }
        ?: managedDimensions.firstOrNull { it.ownerType == ownerType }?.label
        ?: "分类管理"

/**
 * 分类管理入口选择弹窗: the user picks which tree to manage, an item type's categories or one of
 * the location / storage trees; [onTypeSelected] gets that tree's owner type. The dialog does not
 * close itself on a pick; [onDismiss] closes it.
 */
@Composable
fun CategoryManagementEntryDialog(
    onTypeSelected: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择要管理的分类", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("物品种类", color = AppColors.textSecondary, style = MaterialTheme.typography.labelMedium)
                managedItemTypes.forEach { type ->
                    EntryRow(type.emoji, "${type.name}分类", "管理${type.name}的分类层级", type.color) { onTypeSelected(type.typeId) }
                }
                Text("位置与存储", color = AppColors.textSecondary, style = MaterialTheme.typography.labelMedium)
                managedDimensions.forEach { dim ->
                    EntryRow(dim.label.take(1), dim.label, dim.subtitle, dim.accentColor) { onTypeSelected(dim.ownerType) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = CategoryDialogSingletons.closeButtonLambda) },
        containerColor = AppColors.cardBackground,
    )
}

@Composable
private fun EntryRow(badge: String, title: String, subtitle: String, color: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(color.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(badge, fontSize = 18.sp, color = color, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = AppColors.textPrimary, fontWeight = FontWeight.Medium)
            Text(subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}
