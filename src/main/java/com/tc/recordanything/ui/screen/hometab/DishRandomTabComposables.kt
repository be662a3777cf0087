package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import app.resources.Drawables
import app.resources.shoppingCartIcon
import com.tc.recordanything.ui.component.common.AppColors
import org.jetbrains.compose.resources.painterResource

/**
 * 菜品抽取Tab - 按钮和图标Composable
 *
 * 提供按钮和图标组件
 */
internal object DishRandomTabComposables {

    /**
     * 购物车图标（BadgedBox 的内容）
     */
    val badgedBoxIconLambda: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(Drawables.shoppingCartIcon.value),
            contentDescription = "购物车",
            tint = AppColors.iconColor
        )
    }

    /**
     * 清空筛选条件文本
     */
    val clearFilterLambda: @Composable RowScope.() -> Unit = {
        Text("清空筛选条件")
    }

    /**
     * 添加按钮文本
     */
    val addButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "+ 添加",
            color = AppColors.actionTextColor,
            fontSize = 13.sp
        )
    }
}
