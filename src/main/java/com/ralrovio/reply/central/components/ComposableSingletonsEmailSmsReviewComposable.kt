/*
 * Holds stateless composable lambdas as fields of one object, so callers reuse the same instance
 * instead of allocating a new lambda on each recomposition. Most draw a small fixed piece of UI.
 * The one taking a String looks up a constant by that name and shows its minutes with localized
 * labels. None keeps state or needs a call order.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

internal object ComposableSingletonsEmailSmsReviewComposable {
  /**
   * Passes 10 dp horizontal and 30 dp vertical padding, plus 1 dp, to the shared divider.
   */
  internal val dividerLambda: @Composable () -> Unit = {
    HorizontalDivider(
      PaddingValues(horizontal = 10.dp, vertical = 30.dp),
      1.dp,
    )
  }

  /**
   * Renders nothing, for slots that must be filled but should stay empty.
   */
  internal val emptyLambda: @Composable () -> Unit = {
  }

  // item is the name of a DelayReviewRequests constant
  internal val delayTimeLambda: @Composable (String) -> Unit = { item ->
    val dataItem = DelayReviewRequests.valueOf(item)
    Row(
      horizontalArrangement = Arrangement.Start, verticalAlignment =
          Alignment.Top, modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
    ){
      // Label and value share size, weight and font and differ only in shade, so the grey label
      // reads lighter than the value.
      Text(
        text = stringResource(AR.strings.delay_time) + ": ", color = Color(0xFF777777), fontSize =
            16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular, lineHeight = 18.sp
        ,
      )
      // A constant whose minutes is 15 shows as "15 " followed by the localized minutes word.
      Text(
        text = "${dataItem.minutes} " + stringResource(AR.strings.minutes), color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular, lineHeight =
            18.sp,
      )
    }
  }

  /**
   * A fixed 16 dp height with FillHeight scaling keeps the image's aspect ratio, so its width
   * follows from the image.
   */
  internal val previewReplyLambda: @Composable () -> Unit = {
    val painter: Painter = svgResource("images/preview-email-reply.png")
    Image(
      painter = painter, contentDescription = "preview-image", modifier =
          Modifier.height(16.dp), contentScale = ContentScale.FillHeight,
    )
  }

  /**
   * Sized like the reply preview; only the image path differs.
   */
  internal val previewForwardLambda: @Composable () -> Unit = {
    val painter: Painter = svgResource("images/preview-email-forward.png")
    Image(
      painter = painter, contentDescription = "preview-image", modifier =
          Modifier.height(16.dp), contentScale = ContentScale.FillHeight,
    )
  }
}
