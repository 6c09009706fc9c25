/*
 * Renders a single clickable row with the text in the accent colour and an optional SVG icon after
 * it, inside a rounded outline. The fill changes with selection. The component keeps no state of
 * its own: the caller holds the selected flag, passes it back in and handles the click.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.ralrovio.checkin.base.compose.svgResource

/**
 * Outlined text button with the icon at [iconPath] after the text; tinted background when
 * [isSelected].
 */
@Composable
fun IconTextButtonUIReviewsStandard(
    text: String,
    iconPath: String,
    showIcon: Boolean = true,
    iconSize: Dp = 16.dp,
    isSelected: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    iconSpacing: Dp = 8.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    onClick: () -> Unit
) {
    // One shape drives both the clip and the border, so the fill, the ripple and the outline share
    // the same 8 dp corners.
    val shape = RoundedCornerShape(8.dp)
    // Modifier order matters here. The clip comes before background and clickable so the fill and
    // the ripple stay rounded. The padding comes last, so the whole outlined area, padding
    // included, takes clicks.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(if (isSelected) Color(0xFFF0F1FE) else Color.White)
            .border(1.dp, Color(0xFF626FF5), shape)
            .clickable(onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(iconSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = text, style = textStyle, color = Color(0xFF626FF5), maxLines = 1)
        // With showIcon false the row holds only the text, and iconSpacing then adds no gap.
        if (showIcon) {
            Image(svgResource(iconPath), contentDescription = null, modifier = Modifier.size(iconSize))
        }
    }
}
