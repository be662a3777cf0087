/*
 * Shows a dialog where the user picks one of two recording modes, identified by the Long codes 0
 * and 1. The top-level function returns early when hidden; otherwise it hosts an AlertDialog whose
 * body lists option cards built from a fixed list of title and code pairs, each with its
 * description taken from describeUseType. No selection state is kept here: the current code comes
 * in as a parameter and is compared with each card's code, and a tap only reports that card's code
 * through the callback. The caller must then update useType and hide the dialog if it wants to.
 */
package app.recordtype.ui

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check

/**
 * "使用方式"选择弹窗：提供按可使用量 / 按次使用两种方式。
 */
@Composable
fun UseRecordTypeSelectionDialog(
    visible: Boolean,
    useType: Long,
    onUseRecordTypeSelected: (Long) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Nothing is composed while hidden, so the dialog leaves composition entirely and the caller
    // alone decides when it appears.
    if (!visible) return

    // Turning off usePlatformDefaultWidth lets the modifier set the width, so the 16dp padding
    // becomes the gap to the screen edges. The clip comes after the padding, so the rounding
    // applies inside that gap. The confirm slot holds only the cancel button, because a choice
    // takes effect as soon as a card is tapped.
    AlertDialog(
        modifier = modifier
            .padding(16.dp)
            .clip(RoundedCornerShape(20.dp)),
        onDismissRequest = onDismissRequest,
        confirmButton = { DialogCancelButton(onClick = onDismissRequest) },
        title = { Text(text = "使用方式") },
        text = {
            UseRecordTypeOptions(
                selected = useType,
                onSelected = onUseRecordTypeSelected,
                modifier = Modifier.fillMaxWidth()
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 8.dp,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    )
}

/**
 * Any code other than 0 or 1 gives an empty string, and the option card still shows it as an empty
 * second line. For example, 1L returns the count-per-use text.
 */
fun describeUseType(useType: Long): String = when (useType) {
    0L -> "按可使用量记录消耗,如每次消耗1瓶、10克、1个等"
    1L -> "记录使用次数，如每次使用计数+1，一般用于电子产品、衣服等耐用品"
    else -> ""
}

/**
 * 对话框的取消按钮。
 */
@Composable
fun DialogCancelButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Pressing this button calls the same dismiss callback as tapping outside the dialog.
    TextButton(
        onClick = onClick,
        modifier = modifier.padding(end = 8.dp),
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    ) {
        Text(text = "取消")
    }
}

@Composable
fun SelectionIndicator(selected: Boolean, modifier: Modifier = Modifier) {
    // A selected indicator is a filled primary circle. An unselected one is the outline colour at
    // 30% alpha with no icon inside.
    val bg = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
    }
    Box(
        modifier = modifier
            .size(20.dp)
            .background(bg, shape = CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The 12dp check mark sits centred in the 20dp circle and is drawn only when the option is
        // selected.
        if (selected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "已选择",
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}

@Composable
fun UseRecordTypeContent(
    title: String,
    description: String,
    contentColor: Color,
    isSelected: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A selected title is shown bold and an unselected one medium, so selection is marked by
        // weight as well as by colour.
        Text(
            text = title,
            color = contentColor,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
        // The description uses the title's colour at 70% alpha, so it follows the selection
        // colours.
        Text(
            text = description,
            modifier = Modifier.padding(top = 2.dp),
            color = contentColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
fun UseRecordTypeOptionItem(
    title: String,
    useType: Long,
    description: String,
    selected: Boolean,
    onSelected: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // The container colour and content colour are chosen as a pair, so the text stays readable
    // against whichever background the selection picks.
    val backgroundColor = if (selected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    // Tapping anywhere on the card reports this card's own code. It does not toggle anything, so
    // tapping the card that is already selected reports the same code again. Selected cards are
    // raised to 4dp instead of 2dp.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onSelected(useType) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (selected) 4.dp else 2.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Giving the inner row weight(1f) lets it take the remaining width, so a long
            // description wraps inside the card.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SelectionIndicator(selected = selected)
                Spacer(Modifier.width(16.dp))
                UseRecordTypeContent(
                    title = title,
                    description = description,
                    contentColor = contentColor,
                    isSelected = selected
                )
            }
        }
    }
}

@Composable
fun UseRecordTypeOptions(
    selected: Long,
    onSelected: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // The order of this list sets the display order. Each code must match a case in
    // describeUseType, or that card gets an empty description.
    val options = listOf(
        "按可使用量" to 0L,
        "按次使用" to 1L
    )

    Column(
        modifier = modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each card is marked selected when its code equals the incoming value, so at most one
        // card is highlighted. For example, selected = 1L highlights the second card, and a value
        // other than 0 or 1 highlights none.
        options.forEach { (title, useType) ->
            val description = describeUseType(useType)
            UseRecordTypeOptionItem(
                title = title,
                useType = useType,
                description = description,
                selected = selected == useType,
                onSelected = onSelected,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        }
    }
}
