package com.ralrovio.reply.central.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

/**
 * Content block of the star rating container, laying out the radio icon,
 * the star images and the label text.
 */
@Composable
private fun starRateContainerContent(
    text: String,
    textColor: Color,
    radioIcon: String,
    stars: Int
) {
    // Fixed 30dp by 55dp box; the 4dp padding on every side leaves 22dp by 47dp for the icon row
    // and the label.
    Column(
        Modifier
            .height(30.dp)
            .width(55.dp)
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // SpaceBetween pins the radio icon to the left edge and the star group to the right edge.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            val svg = svgResource(radioIcon)
            // Tinted with textColor, like the stars, so icons and label always share one colour.
            Image(
                svg,
                "icon",
                Modifier.height(8.dp),
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(textColor),
            )
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                (1..stars).map {
                    // Runs once per star; when stars is zero or negative the range 1..stars is
                    // empty and no star is drawn, so 3 draws three images.
                    val starIcon =
                        svgResource("icons/star-black.svg")
                    Image(
                        starIcon,
                        "icon",
                        Modifier.height(8.dp),
                        contentScale = ContentScale.FillHeight,
                        colorFilter = ColorFilter.tint(textColor),
                    )
                }
            }
        }
        // Kept to a single ellipsized line so a long label cannot overflow the fixed-height box.
        Text(
            text = text,
            color = textColor,
            fontSize = 7.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            textAlign = TextAlign.Center,
            lineHeight = 8.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
