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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.util.Roboto

// Confirmation title row: a text area bound to the landing info, with focus tracking;
// the text is read-only unless edit mode is on.
@Composable
private fun ConfirmationTitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    confirmationTitleFocused: MutableState<Boolean>
) {
    // The fixed 72dp height minus 10dp padding top and bottom leaves 52dp, about two and a half
    // 21sp lines at default font scale.
    Row(
        modifier = Modifier
            .height(72.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Recomputed on each recomposition, so toggling edit mode changes read-only without
        // remembering anything.
        val readOnly = !isEditMode.value
        // The remembered callbacks capture only the MutableState holders and read .value when
        // called, so they always see the latest config. Assigning a copy rather than mutating the
        // config is what makes the state notice the change and recompose.
        TextAreaWithScrollbar(
            editLandingInfo.value.confirmationTitle,
            style = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                    letterSpacing = (-0.2).sp,
                    lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize(),
            readOnly = readOnly,
            height = Dp.Unspecified,
            textColor = if (isEditMode.value) Color.White else Color(0xFFFAF8F8),
            onFocused = remember { { focusState: FocusState -> confirmationTitleFocused.value = focusState.isFocused } },
            onChanged = remember { { text: String -> editLandingInfo.value = editLandingInfo.value.copy(confirmationTitle = text) } }
        )
    }
}
