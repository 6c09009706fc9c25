package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

// Builds the positive-text input row: a row holding a custom text field
// that mirrors focus and text changes into the given state.
@Composable
private fun PositiveTextFieldRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    positiveFocused: MutableState<Boolean>,
) {
    // Padding is applied after the 51dp height, so it sits inside it. That leaves the text field
    // 31dp of height (51 − 2 × 10).
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each edit stores a new copy of the config rather than changing the old one, so the state
        // holder gets a new value and recomposes. Focus changes are mirrored into positiveFocused
        // for use outside this row.
        CustomTextField(
            value = editEmailInfo.value.positiveText,
            modifier = Modifier
                .fillMaxSize(),
            onValueChange = { text ->
                editEmailInfo.value = editEmailInfo.value.copy(positiveText = text)
            },
            isReadOnly = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp,
            ),
            cursorColor = Color(0xFF434343),
            onFocusChanged = { focusState ->
                positiveFocused.value = focusState.isFocused
            }
        )

    }
}
