/*
 * Builds themed text inputs on BasicTextField. ThemeTextField holds no text state: it shows value,
 * filters each edit by length and passes accepted text to onValueChange. Its decoration box draws
 * the background, the focus-dependent border, the placeholder and the inner field. ThemePhoneField
 * lays two of these side by side and forwards each edit to its own callback.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Outlined text field of fixed [height]. [label] shows as a placeholder while the value is
 * empty; the border takes [focusedBorderColor] while focused. Input over [maxLength] is refused.
 */
@Composable
fun ThemeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    backgroundColor: Color = Color.White,
    textStyle: TextStyle = TextStyle.Default,
    height: Dp = 48.dp,
    maxLength: Int = Int.MAX_VALUE,
    singleLine: Boolean = true,
    shape: Shape = RoundedCornerShape(8.dp),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    focusedBorderColor: Color = Color(0xFF626FF5)
) {
    // Shared with BasicTextField, so focus changes reported by the field drive the border colour
    // below.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // An edit longer than maxLength is dropped whole, not cut. With maxLength 3 and value "abc",
    // typing "d" gives "abcd", nothing is reported, and the field keeps showing "abc". A paste
    // that would pass the limit is lost entirely.
    BasicTextField(
        value = value,
        onValueChange = { if (it.length <= maxLength) onValueChange(it) },
        modifier = modifier.height(height),
        textStyle = textStyle,
        singleLine = singleLine,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor, shape)
                    .border(1.dp, if (focused) focusedBorderColor else Color(0xFFE0E0E0), shape)
                    .padding(contentPadding),
                contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart
            ) {
                // The placeholder reads the value parameter, not the field's internal state. It is
                // drawn before innerTextField, so the cursor and the typed text sit on top of it.
                if (value.isEmpty() && label != null) {
                    Text(label, style = textStyle, color = Color(0xFFA0A0A0))
                }
                innerTextField()
            }
        }
    )
}

/**
 * Phone entry: a narrow country-code field followed by the number field.
 */
@Composable
fun ThemePhoneField(
    codeValue: String,
    numberValue: String,
    onCodeChange: (String) -> Unit,
    onNumberChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    height: Dp = 48.dp,
    backgroundColor: Color = Color.White
) {
    // No vertical alignment is set; both fields get the same height, so their tops line up.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A fixed 90 dp code field whose "+" placeholder shows until a code is typed. The number
        // field's weight takes the rest of the row.
        ThemeTextField(
            value = codeValue,
            onValueChange = onCodeChange,
            modifier = Modifier.width(90.dp),
            label = "+",
            backgroundColor = backgroundColor,
            textStyle = textStyle,
            height = height
        )
        ThemeTextField(
            value = numberValue,
            onValueChange = onNumberChange,
            modifier = Modifier.weight(1f),
            backgroundColor = backgroundColor,
            textStyle = textStyle,
            height = height
        )
    }
}
