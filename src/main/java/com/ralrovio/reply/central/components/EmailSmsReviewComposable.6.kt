package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

import dev.icerock.moko.resources.compose.stringResource

/**
 * Applies the chosen email config to the screen model first, then leaves edit mode by passing a
 * null mode.
 */
private fun onReviewEmailSelected(
    screenModel: NotificationDashboardScreenModel,
    editionMode: MutableState<ReviewNotificationEditMode>,
    config: ReviewEmailConfig
) {
    screenModel.onReviewEmailChange(config)
    handleEditionMode(
        editionMode = editionMode, mode = null
    )
}

// SMS review body: an editable text area in edit mode, otherwise the read-only
// content, followed by the landing page link placeholder.
@Composable
private fun smsReviewComposable(
    isEditMode: Boolean,
    smsInfoEdit: MutableState<ReviewSmsConfig>,
    maxLength: Int,
    linkLength: Int,
    smsInfo: ReviewSmsConfig,
    isFocused: MutableState<Boolean>
) {
    // The column has a fixed 160dp height, so in edit mode the text area's fillMaxHeight takes
    // whatever the spacer and link line leave.
    Column(
        modifier = Modifier
            .height(160.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (isEditMode) {
            // Edits only replace smsInfoEdit with a copy holding the new content; the read-only
            // smsInfo passed in is never changed here.
            TextAreaWithScrollbar(
                value = smsInfoEdit.value.content,
                modifier = Modifier.fillMaxHeight(),
                textStyle = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.2).sp,
                    lineHeight = 21.sp
                ),
                maxLines = maxLength - linkLength,
                showSuffix = true,
                suffixHeight = 46.dp,
                bgColor = Color(0xFFFFFFFF),
                onFocusChanged = { isFocused.value = it.isFocused },
                onValueChange = { smsInfoEdit.value = smsInfoEdit.value.copy(content = it) }
            )
        } else {
            Text(
                text = smsInfo.content,
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // The link placeholder is shown in both modes, with the localized label wrapped in square
        // brackets.
        Text(
            text = "[" + stringResource(AR.strings.landing_page_link) + "]",
            color = Color(0xFF626FF5),
            fontSize = 16.sp,
            fontFamily = Roboto.light,
            letterSpacing = (-0.2).sp,
            lineHeight = 21.sp
        )
    }
}
