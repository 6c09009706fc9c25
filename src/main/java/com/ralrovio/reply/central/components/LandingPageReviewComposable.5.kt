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

// Feedback text row of the landing page review screen: a row with a text field
// that shows the review content, is enabled only while edit mode is off, writes
// edits back into the config and reports focus changes to the feedback state.
@Composable
private fun FeedbackTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    feedbackTextMaxLength: Int,
    feedbackFocused: MutableState<Boolean>
) {
    // Height is applied before padding, so the 10 dp top and bottom padding sit inside the 51 dp:
    // 51 − 2 × 10 = 31 dp remain for the field, which fits one 21 sp line of text.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        CustomTextField(
            value = editLandingInfo.value.content,
            enabled = !isEditMode.value,
            modifier = Modifier.fillMaxSize(),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxChar = feedbackTextMaxLength,
            onFocusChanged = {
                feedbackFocused.value = it.isFocused
            },
            errorMessageColor = Color(0xFF434343)
        ) {
            // Assigning a new config object, rather than changing a field in place, is what makes
            // the MutableState notify readers of editLandingInfo so they recompose with the edited
            // content.
            editLandingInfo.value = editLandingInfo.value.copy(
                content = it
            )
        }
    }
}
