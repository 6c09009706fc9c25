package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

@Composable
fun NotificationDashboardScreenModel.LandingPageReviewComposable(behaviour: ReviewBehaviourType) {
    // Renders the button caption from the current review website config.
    @Composable
    fun ReviewButtonLabel(editLandingInfo: MutableState<ReviewWebsiteConfig>) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp)) {
            // Reading editLandingInfo.value here makes this label recompose whenever the landing
            // config changes, and long button text is cut to one line ending in an ellipsis.
            Text(
                text = editLandingInfo.value.buttonText,
                color = Color.White,
                fontSize = 6.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.regular,
                lineHeight = 9.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
        }
    }
}
