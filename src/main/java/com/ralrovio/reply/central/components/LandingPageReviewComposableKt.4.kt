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

// Row that hosts the three-star text field and wires its focus and text changes to state.
@Composable
private fun ThreeStarField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    startTextMaxLength: Int,
    starThreeFocused: MutableState<Boolean>
) {
    // With a fixed 51dp height and 10dp vertical padding, the field gets 31dp of height.
    Row(
        modifier = Modifier
            .height(height = 51.dp)
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The callbacks are remembered without keys, so they keep the first state holders passed
        // in, though reading .value inside them still sees current contents.
        CustomTextField(
            modifier = Modifier.fillMaxSize(),
            enabled = !isEditMode.value,
            value = editLandingInfo.value.threeStarText,
            onValueChange = remember {
                {
                    // Assigning a new copy, not changing the old object, is what lets the state
                    // holder see a change and recompose.
                    editLandingInfo.value = editLandingInfo.value.copy(
                        threeStarText = it
                    )
                }
            },
            maxLength = startTextMaxLength,
            textStyle = TextStyle(
                fontSize = (16).sp,
                color = Color(0xff434343),
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = (21).sp
            ),
            cursorColor = Color(0xff434343),
            onFocusChanged = remember {
                {
                    // Sets starThreeFocused to whether the field currently has focus.
                    starThreeFocused.value = it.isFocused
                }
            }
        )
    }
}
