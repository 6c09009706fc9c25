/*
 * Produces an animated shimmer for loading placeholders. An infinite transition moves a gradient
 * brush across the clipped box. The same brush value is passed to content on every frame, so
 * nested shapes painted with it shimmer in step with the background.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Loading placeholder: paints a moving shimmer brush behind [content] and hands the same brush to
 * it, so content can paint its own parts with it.
 */
@Composable
fun SkeletonComposable(modifier: Modifier = Modifier, content: @Composable (brush: Brush) -> Unit) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Runs from 0 to 1200 linearly in 1200 ms, so one unit per millisecond, then jumps back to 0
    // and repeats.
    val shift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1200f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1200, easing = LinearEasing)),
        label = "skeletonShift"
    )
    // The gradient is 400 px wide and ends at shift; at shift 600 it spans x from 200 to 600.
    // Outside that span the end colours, which are equal, fill the rest, so only a band sweeps
    // across the box.
    val brush = Brush.linearGradient(
        colors = listOf(Color(0xFFE4E4E4), Color(0xFFF4F4F4), Color(0xFFE4E4E4)),
        start = Offset(shift - 400f, 0f),
        end = Offset(shift, 0f)
    )
    Box(modifier = modifier.clip(RoundedCornerShape(4.dp)).background(brush)) {
        content(brush)
    }
}
