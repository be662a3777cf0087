/*
 * Draws a small shopping-cart floating action button inside AnimatedVisibility, so toggling
 * visible fades and scales it in or out instead of popping. The passed modifier goes on the
 * animated wrapper, not on the button. Inside, a BadgedBox overlays a count badge on the cart
 * icon, and onClick is forwarded unchanged to the button.
 */
package com.tc.recordanything.ui.component.listitem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tc.recordanything.ui.component.common.AppColors

/** 带进退场动画的购物车 FAB */
@Composable
fun DishCartFAB(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String = "点餐 ($count)",
    visible: Boolean = true,
    containerColor: Color = AppColors.swatch1,
    contentColor: Color = Color.White
) {
    // 进/出场动画
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut(),
        modifier = modifier
    ) {
        // 真正的 FAB
        SmallFloatingActionButton(
            onClick = onClick,
            containerColor = containerColor,
            contentColor = contentColor,
        ) {
            // 图标 + 数字
            BadgedBox(
                modifier=Modifier.padding(4.dp),
                badge = {
                    if (count > 0) {
                        // With a count of zero or less, the badge lambda emits nothing and the
                        // icon shows bare. For example, a count of 3 shows a white badge with 3 in
                        // swatch1.
                        Badge(
                            containerColor = Color.White,  // 背景色
                            contentColor = AppColors.swatch1    // 文字颜色
                        ){
                            Text(count.toString()) // 显示数字
                        }
                    }
                }
            ) {
                // contentDescription gives the icon accessible text, since the button carries no
                // visible text of its own.
                Icon(
                    imageVector = Icons.Filled.ShoppingCart,
                    contentDescription = "点餐"
                )
            }
        }
    }
}
