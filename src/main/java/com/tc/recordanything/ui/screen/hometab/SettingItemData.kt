package com.tc.recordanything.ui.screen.hometab

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

/**
 * 设置项数据类
 *
 * 用于描述设置列表中单个设置项的所有信息，包括图标、标题、描述、背景色和点击事件
 *
 * @property iconRes 设置项图标资源
 * @property title 设置项标题
 * @property description 设置项描述
 * @property backgroundColor 背景色
 * @property onClick 点击事件回调函数
 */
data class SettingItemData(
    val iconRes: DrawableResource,
    val title: String,
    val description: String,
    val backgroundColor: Color,
    val onClick: () -> Unit
)
