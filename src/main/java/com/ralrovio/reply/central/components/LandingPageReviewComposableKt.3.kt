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

// The composable row that shows the two-star text field. It reads the edit state,
// records the field's focus state and writes the text back into the review config.
@Composable
private fun StarTwoTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    startTextMaxLength: Int,
    starTwoFocused: MutableState<Boolean>
) {

    // A fixed 51dp height minus 10dp top and bottom padding leaves 31dp, which the field fills
    // with fillMaxSize.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The config is replaced with a copy instead of being changed in place, so the assignment
        // to editLandingInfo.value is a state write that Compose can observe, and readers
        // recompose. Every focus change is copied into starTwoFocused so the caller can see when
        // this field is active.
        CustomTextField(
            textFieldValue = editLandingInfo.value.twoStarText,
            modifier = Modifier.fillMaxSize(),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxCharsLimit = startTextMaxLength,
            isEnabled = !isEditMode.value,
            focusState = { starTwoFocused.value = it.isFocused },
            fontColor = Color(0xFF434343),
            onValueChange = {
                editLandingInfo.value = editLandingInfo.value.copy(
                    twoStarText = it
                )
            }
        )
    }

}
