/*
 * Holds stored Compose content lambdas for a calendar tab: confirm, cancel and discard button
 * labels, an error title, a refresh icon, search placeholder text and a search icon. Callers pass
 * them as slot arguments. The ones typed with RowScope fit button content slots and ignore their
 * argument.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tc.recordanything.ui.component.common.AppColors
import org.jetbrains.compose.resources.painterResource
import app.resources.Res
import app.resources.refreshBtnIcon

internal object CalendarTabComposables {
    val confirmButton: @Composable (RowScope) -> Unit = { Text("确定") }

    val errorText: @Composable () -> Unit = { Text("错误") }

    /**
     * The size is fixed at 24dp and the tint is AppColors.swatch13, so neither changes with the
     * surrounding theme.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            painterResource(Res.drawable.refreshBtnIcon),
            contentDescription = "刷新",
            modifier = Modifier.size(24.dp),
            tint = AppColors.swatch13
        )
    }

    val searchPlaceholderText: @Composable () -> Unit = { Text("搜索过期物品...") }

    /**
     * The second argument is the icon's content description.
     */
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, "搜索") }

    val discardButton: @Composable (RowScope) -> Unit = { Text("丢弃") }

    val cancelButton: @Composable (RowScope) -> Unit = { Text("取消") }

    /**
     * Uses the theme error colour, while the discard button label itself stays uncoloured.
     */
    val confirmDiscardText: @Composable () -> Unit = { Text("确认丢弃", color = MaterialTheme.colorScheme.error) }
}
