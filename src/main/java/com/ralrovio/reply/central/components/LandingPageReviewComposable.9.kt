package com.ralrovio.reply.central.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.util.Roboto
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// Preview of the review landing page: header, store name and banner, star rating row,
// text, footer with store details and the logo.
@Composable
private fun LandingPagePreviewContent(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    stateDelegate: State<NotificationDashboardScreenModel.State>
) {

    // Reading editLandingInfo.value and stateDelegate.value during composition subscribes this
    // preview to both, so each edit to the config or a store change redraws it.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // FillWidth scales the header to the full width, and TopStart keeps its top edge when the
        // scaled image is taller than the 26dp box.
        Image(
            painter = svgResource(
                "images/preview-website-header.png"
            ),
            contentDescription = "preview-image",
            modifier = Modifier
                .height(26.dp)
                .fillMaxWidth(),
            alignment = Alignment.TopStart,
            contentScale = ContentScale.FillWidth
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // uppercase() does not depend on the device locale, so the store name is upper-cased
            // the same way on every device.
            Text(
                text = stateDelegate.value.store.name.uppercase(),
                color = Color(0xFF292929),
                fontFamily = Roboto.light,
                fontWeight = FontWeight.W500,
                fontSize = 6.sp,
                letterSpacing = 1.4.sp,
                lineHeight = 9.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            // FillHeight fits the banner to 118dp tall and anchors it at the left, so a wider
            // banner is cut on the right.
            Image(
                painter = svgResource(
                    "images/preview-website-banner.png"
                ),
                contentDescription = "preview-image",
                modifier = Modifier
                    .height(118.dp)
                    .fillMaxWidth(),
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillHeight
            )

            Spacer(modifier = Modifier.height(20.dp))

            // The title is kept to one line; a longer title ends in an ellipsis instead of pushing
            // the star row down.
            Text(
                text = editLandingInfo.value.title,
                color = Color(0xFF5F5F5F),
                fontFamily = Roboto.medium,
                fontWeight = FontWeight.W700,
                fontSize = 15.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(20.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The containers are laid out left to right from one to five stars, 5dp apart, and
                // centred as a group.
                StarRateContainer(1, text = editLandingInfo.value.oneStarText)
                StarRateContainer(2, text = editLandingInfo.value.twoStarText)
                StarRateContainer(3, text = editLandingInfo.value.threeStarText)
                StarRateContainer(4, text = editLandingInfo.value.fourStarText)
                // Only the five-star container passes true for the second parameter; the other
                // four keep its default.
                StarRateContainer(5, true, editLandingInfo.value.fiveStarText)
            }

            Spacer(modifier = Modifier.height(20.dp))

            // The content is limited to two lines at 280dp, the same width as the box below, so
            // their left edges line up.
            Text(
                text = editLandingInfo.value.content,
                modifier = Modifier
                    .width(280.dp),
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                fontSize = 6.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            Spacer(modifier = Modifier.height(5.dp))

            // The fixed 64dp height keeps the preview's layout stable whatever ReplyCentral draws
            // inside it.
            Surface(
                modifier = Modifier
                    .height(64.dp)
                    .width(280.dp),
                shape = RoundedCornerShape(3.dp),
                color = Color.White,
                border = BorderStroke(width = 1.dp, color = Color(0xFFEBEBEB))
            ) {
                ReplyCentral(3)
            }
            Spacer(modifier = Modifier.height(20.dp))

            // This surface has no size of its own, so it wraps the two button rows.
            Surface(
                shape = RoundedCornerShape(3.dp),
                color = Color(0xFF545454)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    Row(
                        modifier = Modifier
                            .height(12.dp)
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        Text(
                            text = "Send",
                            color = Color(0xFF485563),
                            fontFamily = Roboto.medium,
                            fontWeight = FontWeight.W500,
                            fontSize = 5.sp,

                            )
                        Image(
                            painter = svgResource(
                                "images/send.png"
                            ),
                            contentDescription = "send",
                            modifier = Modifier
                                .height(8.dp),
                            alignment = Alignment.TopStart,
                        )
                    }

                    Row(
                        modifier = Modifier
                            .height(12.dp)
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        Text(
                            text = "Cancel",
                            color = Color.White,
                            fontFamily = Roboto.medium,
                            fontWeight = FontWeight.W500,
                            fontSize = 5.sp,

                            )
                        Image(
                            painter = svgResource(
                                "images/cancel.png"
                            ),
                            contentDescription = "cancel",
                            modifier = Modifier
                                .height(8.dp),
                            alignment = Alignment.TopStart,
                        )
                    }

                }
            }


            Spacer(modifier = Modifier.height(20.dp))

            HorizontalDivider(
                PaddingValues(0.dp),
                1.dp,
                color = Color(0xFFEBEBEB)
            )

            Spacer(modifier = Modifier.height(20.dp))

            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Weights are relative, so three columns of 0.3 each split the row into equal
                // thirds, the same as weights of 1. Because weighted children take all the width,
                // SpaceBetween leaves no gap between them.
                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.Start
                ) {

                    Text(
                        text = stateDelegate.value.store.email,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )

                    Text(
                        text = stateDelegate.value.store.address,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The clock is read on every recomposition, in the device's time zone, so the
                    // footer year follows the device's local date. For example, 2024-12-31T23:30Z
                    // on a device at UTC+1 shows 2025.
                    val localTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

                    // The store name and year are joined with one space, so "Cafe" in 2025 gives
                    // "Cafe 2025".
                    Text(
                        text = stateDelegate.value.store.name + " " + localTime.year,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.End
                ) {
                    Image(
                        painter = svgResource(
                            "images/powered-adcentral.png"
                        ),
                        contentDescription = "logo",
                        modifier = Modifier
                            .width(50.dp),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }
}
