package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

// Builds the title input row, which shows the title of the review e-mail
// and reports focus changes and edits back to the state it is given.

@Composable
private fun TitleField(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    titleFocused: MutableState<Boolean>
) {
    // Height 51dp minus 10dp of vertical padding on each side leaves 31dp, which the text field
    // fills.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The callbacks are remembered without keys, so they keep writing to the state objects
        // passed on first composition. Each edit assigns a new copy to value instead of changing
        // the old one. The field takes input only while isEditMode is false.
        CustomTextField(text = editEmailInfo.value.title,
            modifier = Modifier.fillMaxSize(),
            onFocusChanged = remember {{ focusState ->
                titleFocused.value = focusState.isFocused
            }},
            onTextChanged = remember {{ title ->
                editEmailInfo.value = editEmailInfo.value.copy(title = title)
            }},
            enabled = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            cursorColor = Color(0xFF434343)
        )
    }
}
