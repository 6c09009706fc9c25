/*
 * Shows a tooltip in a Popup anchored to the composable that hosts it. The Dp offset is turned
 * into pixels for the popup. Inside it, an optional canvas arrow sits to the left of a fixed-width
 * text bubble. The arrow and the bubble share one colour, so they read as a single shape. The
 * caller decides when the tooltip is composed, and so when it is visible.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

/**
 * Dark tooltip bubble in a popup placed at [offset] from the parent's top start. With [showArrow]
 * a small arrow on its left points back at the parent.
 */
@Composable
fun TooltipComposable(
    text: String,
    width: Dp,
    maxLines: Int,
    textAlign: TextAlign,
    showArrow: Boolean,
    offset: DpOffset,
    fontSize: TextUnit = 12.sp
) {
    val background = Color(0xFF434343)
    // Popup takes a pixel IntOffset, so each Dp value is rounded to pixels with the current
    // density; for example, 10 dp at density 2 becomes 20 px.
    val position = with(LocalDensity.current) { IntOffset(offset.x.roundToPx(), offset.y.roundToPx()) }
    Popup(alignment = Alignment.TopStart, offset = position) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (showArrow) {
                // The triangle's tip is at the middle of the left edge and its base runs along the
                // right edge, so it points left. At 6 by 12 px its corners are (6,0), (0,6) and
                // (6,12).
                Canvas(modifier = Modifier.size(6.dp, 12.dp)) {
                    drawPath(
                        Path().apply {
                            moveTo(size.width, 0f)
                            lineTo(0f, size.height / 2)
                            lineTo(size.width, size.height)
                            close()
                        },
                        background
                    )
                }
            }
            // The fixed width makes long text wrap, and after maxLines lines the text ends in an
            // ellipsis.
            Box(
                modifier = Modifier
                    .width(width)
                    .background(background, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            ) {
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = fontSize,
                    maxLines = maxLines,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = textAlign
                )
            }
        }
    }
}
