/*
 * Shows content in a fixed-size white rounded card centered in a Popup, or nothing at all when
 * show is false.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/** A centered card popup; a click outside calls [onDismiss]. */
@Composable
fun PopupUI(
    show: Boolean,
    onDismiss: () -> Unit,
    width: Dp,
    height: Dp,
    cornerRadius: Dp = 12.dp,
    content: @Composable () -> Unit
) {
    // Returning early removes the Popup from composition, so any state held inside content is lost
    // each time it hides.
    if (!show) return
    // focusable lets the popup take key input and report outside clicks to onDismiss. Hiding still
    // depends on the caller setting show to false.
    Popup(
        alignment = Alignment.Center,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        val shape = RoundedCornerShape(cornerRadius)
        // The shadow comes before clip so it is drawn outside the rounded edge instead of being
        // cut off, and the white background is clipped to the shape.
        Box(
            modifier = Modifier
                .size(width, height)
                .shadow(8.dp, shape)
                .clip(shape)
                .background(Color.White)
        ) {
            content()
        }
    }
}
