/*
 * Draws a text-only button: a fixed-height box with centred accent text and a click ripple clipped
 * to rounded corners. No border or background is painted, so only the ripple shows the shape.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Borderless text button in the accent colour.
 */
@Composable
fun TextButtonUIStandard(
    text: String,
    textStyle: TextStyle = TextStyle.Default,
    height: Dp = 36.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    onClick: () -> Unit
) {
    // clip comes before clickable so the ripple is rounded. padding comes after, so the padded
    // area also takes clicks and the text sits inset within the fixed height.
    Box(
        modifier = Modifier
            .height(height)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, style = textStyle, color = Color(0xFF626FF5), maxLines = 1)
    }
}
