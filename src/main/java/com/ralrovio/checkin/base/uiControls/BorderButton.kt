/*
 * A clickable text button with a fixed fill colour, an optional border in a second fixed colour
 * and white text, all built from one Box.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.CustomColors

/**
 * Filled accent button with a darker border of [borderWidth] (none at 0.dp). The text uses the
 * font size and weight of [colors].
 */
@Composable
fun BorderButton(
    text: String,
    onClick: () -> Unit,
    colors: CustomColors = CustomColors(),
    width: Dp = Dp.Unspecified,
    height: Dp = Dp.Unspecified,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    borderWidth: Dp = 1.dp,
    shape: Shape = RoundedCornerShape(8.dp),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
) {
    // Modifier order matters here. Clip before background and border keeps both inside the shape,
    // and padding after clickable makes the padding part of the click area. A disabled button is
    // drawn at 40% opacity and its clicks are ignored. An unspecified width or height lets content
    // and parent decide.
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(shape)
            .background(Color(0xFF626FF5))
            .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, Color(0xFF4F5BD5), shape) else Modifier)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // With singleLine the text stays on one line and ends in an ellipsis when it does not fit.
        // Otherwise it wraps onto as many lines as it needs.
        Text(
            text = text,
            color = Color.White,
            fontSize = colors.fontSize,
            fontWeight = colors.fontWeight,
            maxLines = if (singleLine) 1 else Int.MAX_VALUE,
            softWrap = !singleLine,
            overflow = TextOverflow.Ellipsis
        )
    }
}
