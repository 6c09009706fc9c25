/*
 * These lambdas draw three fixed parts of the connect-account screen. The first is a two-part
 * waiting message used as the content of AnimatedVisibility. The second is the loading indicator.
 * The third is the icon-and-label row inside the Google connect button. Each one resolves its text
 * through stringResource while it composes, so the text follows the current locale. None of them
 * reads or changes screen state.
 */
package com.ralrovio.reply.central.connection

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * Holds the connect-account screen's composable lambdas as object properties, so each one is
 * created once and shared instead of rebuilt on every call.
 */
internal object ComposableSingletonsConnectAccountComposable {
    /**
     * The receiver is AnimatedVisibilityScope so this value can be passed directly as the content
     * of AnimatedVisibility in BlinkingInstructions. The annotated string is built again each time
     * the lambda composes. The first span is the heading at weight W600 and gets its font family
     * from the Text below.
     */
    internal val dontLeaveThisPageLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        val text = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = Color(0xFF777777),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                )
            ) {
                // The trailing newline makes the second span begin on its own line below this
                // heading.
                append(stringResource(AR.strings.dont_leave_this_page) + " \n")
            }
            // This span keeps the same color and size but uses a lighter weight. Its own font
            // family overrides the Text's Roboto.regular, which only the first span falls back to.
            withStyle(
                SpanStyle(
                    color = Color(0xFF777777),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light
                )
            ) {
                // This text ends the string with no trailing newline, so it sits on the line after
                // the heading. UploadCsvModal shows the same two strings, but there
                // process_might_take is the title and dont_leave_this_page is the message.
                append(stringResource(AR.strings.process_might_take))
            }
        }
        Text(
            text = text,
            fontFamily = Roboto.regular
        )
    }

    /**
     * Wraps LoadingComposableUI in a no-argument lambda for slots that expect a plain composable.
     */
    internal val loadingLambda: @Composable (() -> Unit) = {
        LoadingComposableUI()
    }

    /**
     * Content of the button that connects the Google account.
     */
    internal val connectGoogleAccountLambda: @Composable (RowScope.() -> Unit) = {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has a fixed 30×30 dp box, and FillWidth scales the image to fill the 30 dp
            // width.
            Image(
                painter = svgResource("images/google.png"),
                contentDescription = "google",
                modifier = Modifier.width(30.dp).height(30.dp),
                contentScale = ContentScale.FillWidth,
            )
            // Leaves a 12 dp gap between the icon and the label.
            Spacer(modifier = Modifier.width(12.dp))
            // The label uses the same dark gray, 0xFF434343, as the step titles. TextAlign.Center
            // only centers the text within its own measured width. The enclosing Row centers it
            // together with the icon.
            Text(
                text = stringResource(AR.strings.connect_my_google_account),
                color = Color(0xFF434343),
                fontSize = 20.sp,
                fontWeight = FontWeight.W600,
                fontFamily = Roboto.regular,
                lineHeight = 12.48.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
