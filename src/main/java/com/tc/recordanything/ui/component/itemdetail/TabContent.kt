/*
 * Wraps caller-supplied composable content in a full-size, vertically scrolling column that stacks
 * children from the top, aligns them to the start edge and insets them horizontally by
 * ComponentSizes.padding.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.tc.recordanything.ui.component.common.ComponentSizes

@Composable
fun TabContent(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first in the chain; because verticalScroll precedes padding, the
    // horizontal inset applies to the scrolled content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color.Transparent)
            .padding(horizontal = ComponentSizes.padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Content runs in ColumnScope, so children can use Column-only modifiers such as weight or
        // align.
        content()
    }
}
