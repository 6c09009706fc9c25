/*
 * Draws a general-purpose button whose look reacts to hover and to enablement. A remembered
 * interaction source feeds hoverable, and the hover state read back from it chooses both the
 * accent shade and which icon path to draw. The icon goes before or after the text according to
 * iconSide. The enabled flag dims the button and also turns off clicks and hover.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource

/**
 * Rounded button: filled when [isPrimary], outlined otherwise. [icon] (a classpath path) is drawn
 * on [iconSide] of the text, replaced by [hoverIcon] while the pointer is over the button.
 */
@Composable
fun TableButton(
    onClick: () -> Unit,
    text: String,
    width: Dp = Dp.Unspecified,
    height: Dp = 36.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    iconSide: IconSide = IconSide.LEFT,
    icon: String? = null,
    hoverIcon: String? = icon,
    iconSize: Dp = 16.dp,
    iconSpacing: Dp = 5.dp,
    isPrimary: Boolean = false,
    enabled: Boolean = true,
    textStyle: TextStyle = TextStyle.Default
) {
    // Remembered so the hover state survives recomposition. hoverable writes into this source and
    // collectIsHoveredAsState reads it back.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // The darker shade is used only while an enabled button is hovered. It colours the border, the
    // fill when primary, and the text otherwise.
    val accent = if (hovered && enabled) Color(0xFF4F5BD5) else Color(0xFF626FF5)
    val shape = RoundedCornerShape(8.dp)
    // hoverIcon defaults to icon, so the image changes only when the caller passes a different
    // path. With icon null and hoverIcon set, an icon appears only while hovered.
    val iconPath = if (hovered) hoverIcon else icon
    // With the default Dp.Unspecified, width(width) sets no width and the button sizes to its
    // content. alpha comes first, so a disabled button fades as a whole to 0.4. hoverable with
    // enabled false reports no hover, so a disabled button keeps the base shade and base icon.
    Row(
        modifier = Modifier
            .width(width)
            .height(height)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(shape)
            .background(if (isPrimary) accent else Color.White)
            .border(1.dp, accent, shape)
            .hoverable(interactionSource, enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(iconSpacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This check and the one after the text exclude each other, so at most one image is drawn.
        if (iconPath != null && iconSide == IconSide.LEFT) {
            Image(svgResource(iconPath), contentDescription = null, modifier = Modifier.size(iconSize))
        }
        Text(
            text = text,
            style = textStyle,
            color = if (isPrimary) Color.White else accent,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (iconPath != null && iconSide == IconSide.RIGHT) {
            Image(svgResource(iconPath), contentDescription = null, modifier = Modifier.size(iconSize))
        }
    }
}
