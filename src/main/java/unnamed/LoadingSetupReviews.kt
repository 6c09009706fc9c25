/*
 * Shows a full-screen loading view: a background image stretched across a Box, with a centered
 * column on top holding a gradient-filled title, a loading image and a two-line instruction
 * message that keeps fading out and back in. The blinking comes from one remembered boolean.
 * AnimatedVisibility reads it, and a LaunchedEffect keyed on that same boolean flips it after a
 * delay. Each flip changes the key, so the effect restarts and schedules the next flip.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * The three texts default to localized resources looked up at composition, so callers override
 * only the strings they need.
 */
@Composable
fun LoadingGoogleReviews(
    title: String = stringResource(AR.strings.gathering_google_reviews),
    instructionTitle: String = stringResource(AR.strings.dont_leave_this_page),
    instructionSubtitle: String = stringResource(AR.strings.process_might_take),
) {
    // Used only by the title's draw step, where it recolors the glyphs from left to right.
    val gradientBrush = Brush.horizontalGradient(
        colors = listOf(
            Color(0xFF626FF5),
            Color(0xFF3D3BBB),
        ),
    )
    val textStyle = TextStyle(
        fontSize = 60.sp,
        fontWeight = FontWeight.W700,
        fontFamily = Roboto.medium,
        textAlign = TextAlign.Center,
        lineHeight = 70.sp
    )

    // Starts true, so the instructions are visible on first frame; remember keeps the value across
    // recompositions caused by its own toggling.
    var visibility by remember { mutableStateOf(value = true) }
    // Box stacks children in declaration order, so the background image is drawn first and the
    // column sits above it.
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        // Background Image
        Image(
            svgResource(fileName = "images/reviews-bg.png"),
            modifier = Modifier.fillMaxSize().padding(0.dp),
            contentScale = ContentScale.FillBounds,
            contentDescription = "background",
        )
        // Fills the whole Box and centers its children both ways, independent of the background's
        // size.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title
            Text(
                text = title,
                modifier = Modifier
                    .widthIn(max = 973.dp)
                    .graphicsLayer(alpha = 0.99f)
                    .drawWithCache {
                        // Draws the text, then paints the gradient with SrcAtop so it lands only
                        // on pixels the text already covered. The 0.99f alpha layer above makes
                        // this happen offscreen, so the blend sees only the text and not the
                        // background behind it.
                        onDrawWithContent {
                            drawContent()
                            drawRect(gradientBrush, blendMode = BlendMode.SrcAtop)
                        }
                    },
                style = textStyle
            )

            // Loading Icon
            Image(
                svgResource(fileName = "images/ai-loading.png"),
                contentDescription = "icon",
                modifier = Modifier.height(311.dp),
                contentScale = ContentScale.FillHeight,
            )
            // Each fade lasts 1000 ms, the same as the toggle delay, so the message is nearly
            // always partway through a fade.
            AnimatedVisibility(
                visible = visibility,
                enter = fadeIn(
                    animationSpec = tween(durationMillis = 1000, easing = LinearOutSlowInEasing)
                ),
                exit = fadeOut(
                    animationSpec = tween(durationMillis = 1000, easing = LinearOutSlowInEasing)
                )
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = Color(0xFF434343),
                                fontSize = 28.sp,
                                fontWeight = FontWeight.W600,
                            )
                        ) {
                            // The trailing newline puts the subtitle on a second line inside the
                            // same Text, each line with its own span style.
                            append("${instructionTitle} \n")
                        }

                        withStyle(
                            style = SpanStyle(
                                color = Color(0xFF777777),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W400,
                            )
                        ) {
                            append(instructionSubtitle)
                        }
                    },
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    // Trace: at 0 s the text is visible, and at 1 s the value turns false and it starts fading
    // out. That change restarts the effect, so at 2 s it fades back in. This repeats until the
    // composable leaves composition.
    LaunchedEffect(visibility) {
        delay(1.seconds)
        visibility = !visibility
    }
}
