package com.ralrovio.reply.central.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

private fun updateSmsMessage(
    smsInfoEdit: MutableState<ReviewSmsConfig>,
    it: String
) {
    // Replaces the whole value rather than mutating it, so the state write is observed; only
    // message changes, other fields carry over.
    smsInfoEdit.value = smsInfoEdit.value.copy(message = it)
}

private fun onTooltipEnter(
    tooltipFocused: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    it: PointerEvent,
) {
    // Set on pointer enter; onTooltipExit clears it.
    tooltipFocused.value = true
}

private fun onTooltipExit(
    tooltipFocused: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    it: PointerEvent,
) {
    tooltipFocused.value = false
}

// One selectable delay entry; highlighted while the pointer hovers over it.
@Composable
private fun DelayOption(
    delay: Int?,
    option: DelayReviewRequests,
    s: String
) {
    // Hover state is kept per row, so each option highlights on its own and starts unhighlighted
    // when it enters composition.
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) {
                focused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                focused = false
            }
            .background(if (focused) Color(0xffcbcff7).copy(alpha = 0.5f) else Color.White)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // An option of 30 reads as "30" followed by the localized minutes word.
        Text(
            text = "${option.minutes} ${stringResource(AR.strings.minutes)}",
            color = if (delay != null && option.minutes == delay) {
                Color(0xff626ff5)
            } else {
                Color(0xff434343)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.medium,
            lineHeight = 18.sp,
        )
    }
}

private fun onDelaySelected(
    onUpdateDelay: (delay: Int) -> Unit,
    option: DelayReviewRequests
) {
    // Reports only the minute count, not the option itself.
    onUpdateDelay(option.minutes)
}
