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

/**
 * Single-line editor for the four-star text, writing straight into the shared landing config
 * state.
 */
@Composable
fun FourStarTextField(editLandingInfo:MutableState<ReviewWebsiteConfig>,isEditMode:MutableState<Boolean>,startTextMaxLength:Int,starFourFocused:MutableState<Boolean>){
    // The fixed 51dp height minus 10dp vertical padding on each side leaves 31dp for the field.
    Row(modifier = Modifier
        .height(51.dp)
        .fillMaxWidth()
        .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        CustomTextField(text = editLandingInfo.value.fourStarText,
            isEnabled = !isEditMode.value,
            textColor = Color(0xFF434343),
            onTextStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize(),
            maxLength = startTextMaxLength,
            onFocusChanges = { focusState -> starFourFocused.value = focusState.isFocused },
            onTextChanges = {
                editLandingInfo.value = editLandingInfo.value.copy(fourStarText = it)
            })
    }
}
