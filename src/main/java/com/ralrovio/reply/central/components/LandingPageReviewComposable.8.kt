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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.util.Roboto

/**
 * Edits the confirmation subtitle of `editLandingInfo` and reports its focus into
 * `confirmationSubtitleFocused`.
 */
@Composable
private fun ConfirmationSubtitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    confirmationSubtitleFocused: MutableState<Boolean>
) {
    // 72dp minus 10dp top and bottom padding leaves 52dp for the text area, which fills it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each keystroke copies the config with only `confirmationSubtitle` changed, keeping other
        // edited fields. The field is read-only, with a grey background, outside edit mode.
        TextAreaWithScrollbar(
            text = editLandingInfo.value.confirmationSubtitle,
            modifier = Modifier.fillMaxSize(),
            readOnly = !isEditMode.value,
            height = Dp.Unspecified,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            setFocus = remember { { confirmationSubtitleFocused.value = it.isFocused } },
            backgroundColor = if (isEditMode.value) Color.White else Color(0xFFFAF8F8),
            onTextChange = remember {
                { editLandingInfo.value = editLandingInfo.value.copy(confirmationSubtitle = it) }
            }
        )
    }
}

// Restores the saved website config into the edit state and leaves edit mode.
private fun NotificationDashboardScreenModel.State.applyReviewWebsiteConfig(
    editInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>
) {
    // Both values must be non-null before this is called; either `!!` throws otherwise.
    val websiteConfig = reviewConfigNotifications!!.websiteConfig!!

    // Replaces the whole edit state, so any unsaved edits, including the confirmation subtitle,
    // are discarded.
    editInfo.value = websiteConfig
    isEditMode.value = false
}
