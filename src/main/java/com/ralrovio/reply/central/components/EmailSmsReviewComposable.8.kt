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
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

// Row holding the editable email subject field; its handlers keep the subject
// state and the focus state in step with the field.

@Composable
private fun EmailSubjectField(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    subjectFocused: MutableState<Boolean>
) {
    // The fixed 51dp height minus 10dp vertical padding on each side leaves 31dp, which the text
    // field fills through fillMaxSize.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The remembered handlers have no keys, so they keep the MutableState instances from the
        // first composition. If the caller later passes different state objects, edits and focus
        // changes still go to the old ones. Each edit replaces only the subject through copy, so
        // other config fields are kept.
        CustomTextField(
            value = editEmailInfo.value.subject,
            isEnabled = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontSize = 16.sp,
                lineHeight = 21.sp,
                letterSpacing = -0.2.sp,
            ),
            modifier = Modifier.fillMaxSize(),
            cursorColor = Color(0xFF434343),
            onFocusChanged = remember { { focusState -> subjectFocused.value = focusState.isFocused } },
            onValueChange = remember { { changeText ->
                editEmailInfo.value =
                    editEmailInfo.value.copy(subject = changeText)
            } },
        )
    }
}
