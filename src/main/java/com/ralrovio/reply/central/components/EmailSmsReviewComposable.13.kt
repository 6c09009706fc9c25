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
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import com.ralrovio.checkin.base.util.Roboto

// Email signature editor row: focus tracking while editing and text updates into the config.

@Composable
private fun SignatureRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    signatureFocused: MutableState<Boolean>
) {
    // The fixed 93.dp height minus 20.dp of vertical padding leaves 73.dp. At a 21.sp line height
    // that shows about three lines; longer signatures scroll.
    Row(
        modifier = Modifier
            .height(93.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        TextAreaWithScrollbar(
            text = editEmailInfo.value.signatureText,
            modifier = Modifier
                .fillMaxSize(),
            textStyle = TextStyle(
                fontFamily = Roboto.regular,
                fontSize = 16.sp,
                lineHeight = 21.sp,
                letterSpacing = (-0.2).sp,
                color = Color(0xFF434343)
            ),
            readOnly = !isEditMode,
            maxLines = 1000,
            minHeight = Dp.Unspecified,
            containerBackgroundColor = if (isEditMode) Color.White else Color(0xFFFAF8F8),
            onFocusChanged = remember(isEditMode) {
                { focusState ->
                    if (isEditMode) {
                        // Focus is recorded only in edit mode, so in read-only mode
                        // signatureFocused keeps its last value. The lambda is remembered per
                        // isEditMode so it never checks a stale mode.
                        signatureFocused.value = focusState.isFocused
                    }
                }
            },
            onTextChange = remember {
                {
                    // Replacing the whole config with a copy assigns a new value, which triggers
                    // recomposition. Reading value at call time keeps other fields current even
                    // though the lambda is remembered once.
                    editEmailInfo.value = editEmailInfo.value.copy(signatureText = it)
                }
            },
        )
    }
}
