/*
 * Four fixed, underlined, right-aligned 16 sp Roboto labels for a "view more" and "view less"
 * toggle. The OnAccent pair is white and the other pair is 0xFF626FF5. Callers pass them as slot
 * content, and each one resolves its text through stringResource while it composes.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * These are fixed, parameterless lambdas held as vals in an object, so each is created once and
 * shared by every caller.
 */
object ComposableSingletonsReplyCentralDashboardComposable {
  /**
   * White "view more" label. It pairs with the white "view less" label below, so keep their font,
   * size, alignment and underline matching when changing either.
   */
  internal val viewMoreOnAccentLambda: @Composable () -> Unit = {
      Text(
        text = stringResource(
          resource = AR.strings.view_more_plus,
        ),
        color = Color(0xFFFFFFFF),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.regular,
        textDecoration = TextDecoration.Underline,
        textAlign = TextAlign.Right,
      )
  }

  /**
   * White "view less" label. Its arguments are named, so listing textAlign before textDecoration
   * does not change it from the "view more" label.
   */
  internal val viewLessOnAccentLambda: @Composable () -> Unit = {
      Text(
        text = stringResource(
          resource = AR.strings.view_less,
        ),
        color = Color(0xFFFFFFFF),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.regular,
        textAlign = TextAlign.Right,
        textDecoration = TextDecoration.Underline,
      )
  }

  /**
   * Same pair as above, but drawn in opaque 0xFF626FF5 instead of white. Color is the only
   * difference.
   */
  internal val viewMoreLambda: @Composable () -> Unit = {
      Text(
        text = stringResource(
          resource = AR.strings.view_more_plus,
        ),
        color = Color(0xFF626FF5),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.regular,
        textDecoration = TextDecoration.Underline,
        textAlign = TextAlign.Right,
      )
  }

  /**
   * Colored "view less" label, matching viewMoreLambda apart from its text.
   */
  internal val viewLessLambda: @Composable () -> Unit = {
      Text(
        text = stringResource(
          resource = AR.strings.view_less,
        ),
        color = Color(0xFF626FF5),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        fontFamily = Roboto.regular,
        textAlign = TextAlign.Right,
        textDecoration = TextDecoration.Underline,
      )
  }
}
