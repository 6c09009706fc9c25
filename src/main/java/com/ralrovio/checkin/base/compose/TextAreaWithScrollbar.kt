/*
 * A scrolling multi-line text input: a BasicTextField inside a Box of the given height and colour,
 * with a VerticalScrollbar sharing its scroll state. The caller owns the text, and edits reach it
 * only through onValueChange after the length check.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A multi-line text field with a vertical scrollbar. Input longer than [maxLength] is refused.
 * With [showSuffix], [suffixHeight] is kept free under the text.
 */
@Composable
fun TextAreaWithScrollbar(
    value: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    maxLength: Int = Int.MAX_VALUE,
    readOnly: Boolean = false,
    height: Dp = Dp.Unspecified,
    backgroundColor: Color = Color.White,
    showSuffix: Boolean = false,
    suffixHeight: Dp = 0.dp,
    onFocusChanged: (FocusState) -> Unit = {},
    onValueChange: (String) -> Unit
) {
    // One state drives both the field's scrolling and the scrollbar, which keeps them in step.
    val scrollState = rememberScrollState()
    // A Dp.Unspecified height leaves the Box sized by its content and parent.
    Box(modifier = modifier.height(height).background(backgroundColor)) {
        // A rejected edit is dropped whole, not cut: with maxLength 10 and 8 characters, pasting 5
        // leaves the old 8, since the field only shows value. Bottom padding is 10.dp plus
        // suffixHeight when showSuffix is set, so a suffixHeight of 24.dp gives 34.dp. The cursor
        // uses the text colour, or black when the style has none, as with TextStyle.Default.
        BasicTextField(
            value = value,
            onValueChange = { if (it.length <= maxLength) onValueChange(it) },
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(start = 12.dp, top = 10.dp, end = 16.dp, bottom = 10.dp + if (showSuffix) suffixHeight else 0.dp)
                .onFocusChanged(onFocusChanged),
            readOnly = readOnly,
            textStyle = textStyle,
            cursorBrush = SolidColor(textStyle.color.takeOrElse { Color.Black })
        )
        // Drawn after the field so it sits on top, at the end edge where the 16.dp end padding
        // leaves room.
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(scrollState),
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight()
        )
    }
}
