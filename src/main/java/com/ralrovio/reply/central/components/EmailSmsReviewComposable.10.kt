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
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.util.Roboto

// Row holding the editable email content text area.
// Focus changes update the subtitle focus state while editing; text changes are copied into the edited config.
@Composable
private fun EmailContentRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    subtitleFocused: MutableState<Boolean>
) {
    // The fixed 93dp height minus 10dp top and bottom padding leaves 73dp for the text area, which
    // fills it.
    Row(Modifier.height(93.dp).fillMaxWidth().padding(20.dp, 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The focus callback is remembered per isEditMode so it always sees the current mode;
        // outside edit mode, focus changes leave subtitleFocused untouched. The text callback
        // reads editEmailInfo.value when it runs, so each edit copies the latest config and
        // replaces only its content.
        TextAreaWithScrollbar(editEmailInfo.value.content, Modifier.fillMaxSize(),
            textStyle = TextStyle(color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular, letterSpacing = -0.2.sp, lineHeight = 21.sp),
            maxLength = 1000, readOnly = !isEditMode, height = Dp.Unspecified, backgroundColor = if(isEditMode) Color.White else Color(0xFFFAF8F8),
            onFocusChanged = remember(
                isEditMode
            ) {
                { focusState: FocusState ->
                    if (isEditMode) subtitleFocused.value = focusState.isFocused
                }
            }, onValueChange = remember {
                { newValue: String ->
                    editEmailInfo.value = editEmailInfo.value.copy(content = newValue)
                }
            })
    }
}
