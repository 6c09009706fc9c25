/*
 * A BasicTextField passed through with a length limit, a solid cursor colour and a focus callback,
 * leaving borders and layout to the caller's modifier.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle

/**
 * Bare text field without decoration (the caller draws the box). Input longer than [maxLength]
 * is refused.
 */
@Composable
fun CustomTextField(
    value: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    readOnly: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    cursorColor: Color = Color.Black,
    onFocusChanged: (FocusState) -> Unit = {},
    onValueChange: (String) -> Unit
) {
    // onFocusChanged is appended after the caller's modifier, so it reports the focus of the field
    // itself. An over-long edit is dropped whole rather than cut down to maxLength.
    BasicTextField(
        value = value,
        onValueChange = { if (it.length <= maxLength) onValueChange(it) },
        modifier = modifier.onFocusChanged(onFocusChanged),
        textStyle = textStyle,
        readOnly = readOnly,
        cursorBrush = SolidColor(cursorColor)
    )
}
