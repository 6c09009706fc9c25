package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.util.Roboto

// One-line previews of the negative and positive texts of the edited email config,
// with the store placeholders filled in by replacePreviewInfo.
@Composable
private fun negativeButtonText(editEmailInfo: MutableState<ReviewEmailConfig>, storeName:String) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading editEmailInfo.value here subscribes this preview to the state, so each edit of
        // the negative text recomposes it. Longer texts are cut to one line ending in an ellipsis.
        Text(
            text = replacePreviewInfo(editEmailInfo.value.negativeText, storeName),
            color = Color(0xFF172439),
            fontSize = 8.sp,
            fontFamily = Roboto.regular,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Same layout and styling as negativeButtonText, so the two previews match; change both together.
 */
@Composable
private fun positiveButtonText(editEmailInfo: MutableState<ReviewEmailConfig>, storeName:String) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only positiveText is read, so edits to the negative text leave this preview unchanged.
        Text(
            text = replacePreviewInfo(editEmailInfo.value.positiveText, storeName),
            color = Color(0xFF172439),
            fontSize = 8.sp,
            fontFamily = Roboto.regular,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
