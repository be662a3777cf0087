/*
 * Holds composable lambdas for option labels, button content, a drag handle and icons as
 * properties of an object, so each is built once and callers can pass the same instance every
 * time. Four are sort-option labels, and the rest are button content, icons and a pull-down
 * indicator. The receiver types differ: resetButtonLambda runs in RowScope and searchIconLambda in
 * ColumnScope, so each fits only a slot expecting that receiver. All others take no receiver.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import com.tc.recordanything.ui.component.common.AppColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import app.resources.Drawables

/**
 * StatisticsScreen使用的可组合Lambda单例。
 */
object StatisticsScreenSingletons {
    // 选项文本单例
    val purchaseAmountLambda: @Composable () -> Unit = {
        Text("按购买金额")
    }
    
    /**
     * Like the other option labels, this sets no style or color, so Text takes both from the
     * surrounding composition locals of whatever slot hosts it.
     */
    val overageFeeLambda: @Composable () -> Unit = {
        Text("按浪费值")
    }
    
    val usageCountLambda: @Composable () -> Unit = {
        Text("按使用量")
    }
    
    val purchaseCountLambda: @Composable () -> Unit = {
        Text("按购买次数")
    }
    
    // 关闭文本单例
    val closeButtonLambda: @Composable () -> Unit = {
        Text(
            "关闭",
            color = AppColors.swatch1,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp, fontWeight = FontWeight.Medium)
        )
    }
    
    // PullDownIndicator单例
    val dividerLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The inner bar is 36 by 4 dp with a 2 dp corner radius, half its height, so both ends
            // are fully rounded. The outer Box spans the full width, centres the bar and adds 8 dp
            // above and below it.
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color(0xFFC6C6C8))
            )
        }
    }
    
    // 重置按钮文本单例
    val resetButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "重置",
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium)
        )
    }
    
    // 清除图标单例
    val clearIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "清除",
            modifier = Modifier.size(18.dp),
            tint = AppColors.swatch34
        )
    }
    
    // Search icon singleton
    val searchIconLambda: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The Box fills the slot and centres the 18 dp icon. painterResource loads the
            // drawable by its Drawables key, and the icon is tinted with swatch13.
            Icon(
                painter = painterResource(Drawables.productSearchIcon.value),
                contentDescription = "搜索",
                modifier = Modifier.size(18.dp),
                tint = AppColors.swatch13
            )
        }
    }
}
