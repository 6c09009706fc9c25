/*
 * A generic drop-down: a clickable row showing an optional small label above the selected text,
 * with a menu of options under it. One remembered expanded flag ties the two. A click on the row
 * opens the menu, and a pick or a dismiss closes it. The selection itself lives with the caller,
 * who updates selectedText from onCallback.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Drop-down selector: a box showing [label] over the selected text, opening a menu of [options].
 * Each option is drawn by [optionItems] with its toString() as text; a pick calls [onCallback].
 * The box is [width] wide but no wider than [maxWidth], unless the text it shows needs more.
 */
@Composable
fun <T> AcDropDownList(
    selectedText: String,
    label: String,
    height: Dp,
    width: Dp,
    elevation: Dp,
    shape: Shape,
    options: List<T>,
    maxWidth: Dp = Dp.Unspecified,
    menuWidth: Dp = Dp.Unspecified,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Transparent,
    selectedContent: @Composable (text: String) -> Unit = { Text(it) },
    optionItems: @Composable (value: T, text: String) -> Unit = { _, text -> Text(text) },
    onCallback: (T) -> Unit
) {
    // Remembered per call site, so the menu starts closed and keeps its open state across
    // recompositions.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The minimum width is the smaller of width and maxWidth, and IntrinsicSize.Max then sizes
        // the row to its content but never below that minimum. With width 200.dp and maxWidth
        // 150.dp, text needing 180.dp gives 180.dp and text needing 100.dp gives 150.dp. An
        // unspecified maxWidth never compares smaller, so width becomes the minimum. The border is
        // added only for a positive borderWidth, and padding after clickable keeps the padded edge
        // clickable.
        Row(
            modifier = Modifier
                .widthIn(min = if (maxWidth < width) maxWidth else width)
                .width(IntrinsicSize.Max)
                .height(height)
                .shadow(elevation, shape)
                .clip(shape)
                .background(Color.White)
                .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, borderColor, shape) else Modifier)
                .clickable { expanded = true }
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the space left after the arrow icon, so the icon
            // stays at the end.
            Column(modifier = Modifier.weight(1f)) {
                // A blank label is skipped, so the selected text alone is centred vertically in
                // the row.
                if (label.isNotBlank()) Text(text = label, fontSize = 11.sp, lineHeight = 12.sp, color = Color(0xFF999999))
                selectedContent(selectedText)
            }
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = Color(0xFF434343))
        }
        // An unspecified menuWidth leaves the menu sized by its items.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(menuWidth)
        ) {
            // Each item closes the menu and then reports its option. The text handed to
            // optionItems is the option's toString(), so a data class shows its generated form
            // unless optionItems draws its own.
            options.forEach { option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onCallback(option)
                }) {
                    optionItems(option, option.toString())
                }
            }
        }
    }
}
