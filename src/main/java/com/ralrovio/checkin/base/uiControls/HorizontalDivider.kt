/*
 * Draws one horizontal rule by wrapping the Material Divider, with the caller's padding, thickness
 * and colour passed straight through.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Full-width line of [thickness] inside [paddingValues].
 */
@Composable
fun HorizontalDivider(
    paddingValues: PaddingValues = PaddingValues(0.dp),
    thickness: Dp = 1.dp,
    color: Color = Color(0xFFE0E0E0)
) {
    // The padding is a modifier outside the line, so horizontal padding shortens the visible rule
    // and vertical padding adds space above and below it, while the thickness stays the same.
    Divider(modifier = Modifier.padding(paddingValues), color = color, thickness = thickness)
}
