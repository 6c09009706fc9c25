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
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

// Row with the editable label of the review button; editing is disabled while in edit mode.
@Composable
private fun buttonTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    buttonTextMaxLength: Int,
    buttonTextFocused: MutableState<Boolean>
) {
    //button text row
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each edit writes a new config built with copy, so assigning it to the MutableState
        // notifies readers and recomposes them, and the other config fields are kept. Changing
        // buttonText inside the current instance would not trigger this. Focus changes are copied
        // into buttonTextFocused so code outside this row can react to them. The length cap comes
        // from buttonTextMaxLength.
        CustomTextField(
            value = editLandingInfo.value.buttonText,
            enabled = isEditMode.value.not(),
            fontColor = Color(0xFF434343),
            maxCharacter = buttonTextMaxLength,
            onFocusChanged = {
                buttonTextFocused.value = it.isFocused
            },
            valueChangedListener = {
                editLandingInfo.value = editLandingInfo.value.copy(buttonText = it)
            },
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = -0.2.sp,
                lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize()
        )
    }
}
