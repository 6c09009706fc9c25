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
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

// Row with the editable five-star text field; editing is disabled while in edit mode.
@Composable
private fun FiveStarTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    startTextMaxLength: Int,
    starFiveFocused: MutableState<Boolean>,
) {
    // Height 51dp minus 10dp vertical padding on each side leaves 31dp, which the text field fills
    // through fillMaxSize.
    Row(
        modifier =
            Modifier
                .height(51.dp)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The keyless remember keeps each callback lambda for the life of this call site, so they
        // write to the state objects passed at first composition.
        CustomTextField(
            value = editLandingInfo.value.fiveStarText,
            style =
                TextStyle(
                    fontFamily = Roboto.regular,
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    lineHeight = 21.sp,
                    letterSpacing = (-0.2).sp,
                ),
            modifier = Modifier.fillMaxSize(),
            enabled = !isEditMode.value,
            maxLength = startTextMaxLength,
            onFocusChanged = remember {
                { focusState: FocusState -> onStarFiveFocusChanged(starFiveFocused, focusState) }
            },
            cursorColor = Color(0xFF434343),
            onTextChanged = remember {
                { newText: String -> onFiveStarTextChanged(editLandingInfo, newText) }
            },
        )
    }
}

private fun onMandatoryFieldChanged(
    screenModel: NotificationDashboardScreenModel,
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    it: Boolean,
) {
    screenModel.handleReviewLandingPageMandatoryField(it)
    // The screen model is told first, then the local copy is replaced; copy keeps every other
    // field of the config unchanged.
    editLandingInfo.value = editLandingInfo.value.copy(mandatoryField = it)
}

private fun onStarFiveFocusChanged(
    starFiveFocused: MutableState<Boolean>,
    it: FocusState,
) {
    // True only while the field holds focus, and reset to false on each focus loss.
    starFiveFocused.value = it.isFocused
}

private fun onFiveStarTextChanged(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    it: String,
) {
    // Assigning a new copy rather than mutating the old one is what lets the state change be
    // observed.
    editLandingInfo.value = editLandingInfo.value.copy(fiveStarText = it)
}
