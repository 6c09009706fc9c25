/*
 * A pill-shaped label whose colours follow pointer hover. A remembered interaction source records
 * hover, and background, border and text all switch between the two colour sets from that one
 * state.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Small label chip. It takes the "selected" colours while the pointer is over it.
 */
@Composable
fun ChipComposable(
    text: String,
    contentColorSelected: Color,
    contentColorNotSelected: Color,
    backgroundColorSelected: Color,
    backgroundColorNotSelected: Color,
    borderColorSelected: Color,
    borderColorNotSelected: Color,
    shape: Shape = RoundedCornerShape(50)
) {
    // Remembered so hover state survives recomposition; a new source on each pass would lose it.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // hoverable comes first so the whole padded chip reacts. Background and border take the shape
    // directly, so no clip is needed. RoundedCornerShape(50) means 50 percent corners, so a chip
    // 24.dp tall gets 12.dp radii and fully round ends.
    Box(
        modifier = Modifier
            .hoverable(interactionSource)
            .background(if (hovered) backgroundColorSelected else backgroundColorNotSelected, shape)
            .border(1.dp, if (hovered) borderColorSelected else borderColorNotSelected, shape)
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = text,
            color = if (hovered) contentColorSelected else contentColorNotSelected,
            fontSize = 12.sp,
            fontWeight = FontWeight.W500
        )
    }
}
