package com.ralrovio.reply.central.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.AcDropDownList
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * value is the delay in days sent through onUpdateDelay; DISABLED carries null instead of a day
 * count.
 */
enum class DelayReviewRequests(val value:Int?) {
    DISABLED(null), IMMEDIATELY(0), ONE_DAY(1), TWO_DAY(2), THREE_DAY(3), FOUR_DAY(4), FIVE_DAY(5)
}

/**
 * Null and any value outside 0..5 (for example -1 or 7) map to ONE_DAY, so DISABLED is never
 * returned here.
 */
fun Int?.toDelayRequest():DelayReviewRequests{
    return when (this) {
        0-> DelayReviewRequests.IMMEDIATELY
        1-> DelayReviewRequests.ONE_DAY
        2-> DelayReviewRequests.TWO_DAY
        3-> DelayReviewRequests.THREE_DAY
        4-> DelayReviewRequests.FOUR_DAY
        5-> DelayReviewRequests.FIVE_DAY
        else ->  DelayReviewRequests.ONE_DAY
    }
}
/**
 * Holds no state of its own: the shown selection changes only when the caller passes a new delay
 * after handling onUpdateDelay.
 */
@Composable
fun DelayForReviewRequests(delay: Int?, onUpdateDelay: (Int?) -> Unit) {

    Row (
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.width(900.dp).padding(top = 25.dp)
    ){
        Image(
            painter = svgResource("icons/clock-icon.svg"), "icon",
            modifier = Modifier.padding(start = 10.dp).height(22.dp),
            contentScale = ContentScale.FillHeight
        )
        Column (
            verticalArrangement = Arrangement.spacedBy(20.dp),
            modifier = Modifier.fillMaxWidth()
        ){
            Row (
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth().padding(end = 20.dp)
            ) {
                Column (
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ){
                    Text(text = stringResource(AR.strings.set_delay_for_review_request), color = Color(
                        0xFF434343
                    ), fontSize = 20.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.medium, letterSpacing = (-0.1).sp, lineHeight = 16.sp)
                    Text(text = stringResource(AR.strings.set_delay_for_review_request_description), color = Color(
                        0xFF434343
                    ), fontSize = 18.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.regular, letterSpacing = (-0.2).sp, lineHeight = 19.sp)
                }
            }
            // The label is the enum name from toString, e.g. "ONE_DAY". The option matching
            // delay.toDelayRequest() is drawn in W500, and a choice reports its value, so picking
            // DISABLED sends null.
            AcDropDownList(
                delay.toDelayRequest().toString(),
                "Delay time",
                50.dp,
                459.dp,
                0.dp,
                RoundedCornerShape(47.dp),
                DelayReviewRequests.entries,
                maxWidth = 240.dp,
                menuWidth = 400.dp,
                borderWidth = 1.dp,
                borderColor = Color(0xFFE0E0E0),
                selectedContent = { text ->
                    Text(text)
                },
                optionItems = { value, text ->
                    Text(
                        text = text,
                        fontWeight = if (value == delay.toDelayRequest()) FontWeight.W500 else FontWeight.W400,
                        textAlign = TextAlign.Center
                    )
                },
                onCallback = {
                    onUpdateDelay(it.value)
                })
            // With the column's 20.dp spacing on both sides, this leaves 50.dp between the
            // dropdown and the divider.
            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(paddingValues = PaddingValues(0.dp), thickness = 1.dp, color = Color(
                0xFFE0E0E0
            ))
        }
    }

}
