/*
 * Holds the tunable look and behavior of a guide overlay: scrim color and opacity, tooltip width
 * bounds and margin, a pixel threshold for automatic tooltip placement, animation specs for the
 * overlay, highlight movement and tooltip, and how a step whose anchor is absent is handled.
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Every field has a default, so it can be built with no arguments and single values changed by
 * name or with copy(); the default missingAnchorContent ignores its Int argument and shows no text
 * when the step has no pages.
 */
data class GuideConfig(
    // Scrim
    val scrimColor: Color = Color.Black,
    val scrimAlpha: Float = 0.70f,

    // Tooltip sizing/margins
    val tooltipMinWidth: Dp = 240.dp,
    val tooltipMaxWidth: Dp = 340.dp,
    val tooltipMargin: Dp = 12.dp,

    // Auto placement threshold (px)
    val autoPlacementMinSpacePx: Float = 140f,

    // Animations
    val overlayEnter: TweenSpec<Float> = tween(180, easing = FastOutSlowInEasing),
    val holeMove: SpringSpec<Float> = spring(stiffness = 1500f, dampingRatio = 0.85f),
    val tooltipEnter: SpringSpec<Float> = spring(stiffness = 1500f, dampingRatio = 0.7f),

    val missingAnchorPolicy: MissingAnchorPolicy = MissingAnchorPolicy.Wait,

    // Shown in place of the tooltip while the step's anchor is not on screen: the step's first title.
    val missingAnchorContent: (@Composable (GuideStep, Int) -> Unit)? = { step, _ ->
        Surface(shape = RoundedCornerShape(12.dp)) { Text(step.pages.firstOrNull()?.title.orEmpty(), Modifier.padding(16.dp)) }
    }
)
