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

// Negative-text row of the email review form: a text field whose focus and
// value are kept in the edit state.
@Composable
private fun EmailNegativeText(editEmailInfo:MutableState<ReviewEmailConfig>,isEditMode:Boolean,negativeFocused:MutableState<Boolean>
) {
    // The fixed 51.dp height minus 10.dp of vertical padding on each side leaves 31.dp, which the
    // text field fills.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // The field writes back by replacing the whole ReviewEmailConfig with a copy, because
        // assigning a new value to the MutableState is what triggers recomposition. Every focus
        // event overwrites negativeFocused, so it always reflects the field's latest focus.
        CustomTextField(
            value = editEmailInfo.value.negativeText,
            modifier = Modifier.fillMaxSize(),
            style = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2f).sp,
                lineHeight = 21.sp
            ),
            isEnabled = !isEditMode,
            onValueChange = {
                editEmailInfo.value = editEmailInfo.value.copy(negativeText = it)
            },
            onFocusEventModifier = {
                negativeFocused.value = it.isFocused
            },
            cursorColor = Color(0xFF434343)
        )
    }
}
