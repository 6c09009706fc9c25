/*
 * Shows an empty-search state: an image above a localized title and subtitle, centered in the
 * available space. Callers may change the image path, its width and both text styles, but not the
 * strings.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * Defaults: 136 dp image, 18 sp bold title, 16 sp regular subtitle, same grey.
 */
@Composable
fun NoResultsComposable(
    imagePath: String = "images/stars-3d.png",
    imageSize: Dp = 136.dp,
    titleStyle: TextStyle = TextStyle(
        fontSize = 18.sp,
        lineHeight = 21.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
        color = Color(0xFF434343),
    ),
    subtitleStyle: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        textAlign = TextAlign.Center,
        color = Color(0xFF434343),
    )
) {
    // Puts 10 dp between children and centers the three as a group vertically.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val bitmap = imageResource(imagePath)
        // FillWidth scales the bitmap to imageSize wide; height follows the aspect ratio.
        Image(
            bitmap,
            contentDescription = "container",
            modifier = Modifier.width(imageSize),
            contentScale = ContentScale.FillWidth
        )
        // Explicit color and fontFamily override those fields in titleStyle; the 284 dp width
        // makes long titles wrap.
        Text(
            text = stringResource(AR.strings.no_results_matching),
            modifier = Modifier
                .width(284.dp),
            color = Color(0xFF434343),
            fontFamily = Roboto.medium,
            textAlign = TextAlign.Center,
            style = titleStyle,
        )
        // With no width set, the subtitle sizes to its text; its font family likewise overrides
        // subtitleStyle.
        Text(
            text = stringResource(AR.strings.please_try_again),
            fontFamily = Roboto.regular,
            style = subtitleStyle,
        )
    }
}
