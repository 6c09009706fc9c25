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
 * Title input for the landing page. It writes only the title of the shared config and reports
 * focus changes, both gained and lost, through titleFocused.
 */
@Composable
private fun TitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    titleTextMaxLength: Int,
    titleFocused: MutableState<Boolean>
) {
    // A fixed 51 dp height minus 10 dp of vertical padding on each side leaves 31 dp for the text
    // field, which fills it.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each edit assigns a new config to the state holder, so composables reading
        // editLandingInfo pick up the new title.
        CustomTextField(value = editLandingInfo.value.title,
            modifier = Modifier.fillMaxSize(),
            onTextChange = { newTitle ->

                editLandingInfo.value = editLandingInfo.value.copy(title = newTitle)
            },
            onFocused = {
                titleFocused.value = it.isFocused

            },
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp,
            ),
            // The title can only be edited while in edit mode
            readOnly = !isEditMode.value,
            maxLength = titleTextMaxLength,
            cursorColor = Color(0xFF434343))
    }
}
