package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto

@Composable
private fun EmailPreviewRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    previewFocused: MutableState<Boolean>
) {
    // The fixed 51dp height less 10dp vertical padding on each side leaves 31dp for the field,
    // which fills that space.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
    // Assigning a new copy with only `preview` changed keeps the other config fields and lets
    // Compose see the change; the field is read-only outside edit mode, and focus changes go to
    // `previewFocused`.
    CustomTextField(
        modifier = Modifier.fillMaxSize(),
        value = editEmailInfo.value.preview,
        onValueChange = { editEmailInfo.value = editEmailInfo.value.copy(preview = it) },
        focusState = { previewFocused.value = it.isFocused },
        textStyle = TextStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp,
            fontFamily = Roboto.regular,
            letterSpacing = (-0.2).sp,
            lineHeight = 21.sp
        ),
        readOnly = !isEditMode,
        lineColor = Color(0xFF434343)
    )
    }
}
