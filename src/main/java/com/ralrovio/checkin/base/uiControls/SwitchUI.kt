/*
 * Pairs a Material Switch with a label whose text and colour follow the checked flag. The
 * component holds no state: it reports toggles through onClickToggle and shows whatever checked
 * value the caller passes next.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Switch followed by [onText] or [offText]. With [colors] the label takes the switch state's
 * colour (accent when on, grey when off); without, it stays dark grey.
 */
@Composable
fun SwitchUI(
    checked: Boolean,
    onText: String,
    offText: String,
    colors: Boolean = true,
    onClickToggle: () -> Unit
) {
    val accent = Color(0xFF626FF5)
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The new value from onCheckedChange is dropped. The caller must flip checked itself, or
        // the switch stays where it is.
        Switch(
            checked = checked,
            onCheckedChange = { onClickToggle() },
            colors = SwitchDefaults.colors(
                checkedThumbColor = accent,
                checkedTrackColor = accent,
                uncheckedThumbColor = Color(0xFFBDBDBD),
                uncheckedTrackColor = Color(0xFFBDBDBD)
            )
        )
        Text(
            text = if (checked) onText else offText,
            color = when {
                // colors false takes precedence over checked and leaves the label dark grey in
                // both states. With colors true, checked true gives the accent and checked false
                // gives grey.
                !colors -> Color(0xFF434343)
                checked -> accent
                else -> Color(0xFF999999)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.W500
        )
    }
}
