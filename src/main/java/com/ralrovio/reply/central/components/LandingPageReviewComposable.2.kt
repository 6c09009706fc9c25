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
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

// Row with the editable one-star text of the landing page review form.
@Composable
private fun OneStarTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    startTextMaxLength: Int,
    starOneFocused: MutableState<Boolean>

) {

    // The 51dp height minus 10dp top and bottom padding leaves 31dp for the text field.
    Row(
        Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // maxLength is applied inside CustomTextField, and the focus flag is written into the
        // caller-owned starOneFocused state.
        CustomTextField(value = editLandingInfo.value.oneStarText,
            enabled = !isEditMode.value,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxLength = startTextMaxLength,
            onFocusChanged = remember {
                { starOneFocused.value = it.isFocused }
            },
            cursorColor = Color(0xFF434343),
            onValueChange = remember {
                {
                    // Assigning a new copy, not mutating the old object, is what makes this
                    // MutableState notify the composables that read it. Because this lambda is
                    // remembered without keys, callers must keep passing the same state objects.
                    editLandingInfo.value = editLandingInfo.value.copy(oneStarText = it)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }


}
