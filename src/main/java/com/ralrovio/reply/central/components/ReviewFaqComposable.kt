/*
 * Builds the reviews FAQ screen as a two-column layout, optionally placed over a full-size
 * background image. The left column stacks a gradient-tinted headline, a grey subtitle and a tall
 * illustration. The right column hands seven localized question and answer pairs to ToggleCard,
 * along with fade transitions and text styles. The single behaviourType argument controls both
 * whether the background is drawn and which illustration is loaded.
 */
package com.ralrovio.reply.central.components

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.views.ToggleCard
import com.ralrovio.checkin.model.ToggleItem
import dev.icerock.moko.resources.compose.stringResource

/**
 * behaviourType drives two independent choices. For DEFAULT, the background is drawn and the
 * regular illustration is used. For CPR, there is no background and the CPR illustration is used.
 * Any other value gets no background and the regular illustration.
 */
@Composable
fun ReviewFAQ(
    behaviourType: ReviewBehaviourType
) {
    // The two middle stops share one colour, so the centre of the headline gets a flat band that
    // lightens toward the left edge and darkens toward the right. The brush is rebuilt on every
    // recomposition.
    val gradient = Brush.horizontalGradient(
        listOf(
            Color(0xFF7884FF),
            Color(0xFF626FF5),
            Color(0xFF626FF5),
            Color(0xFF3D3BBB)
        )
    )

    // Box draws its children in order, so the background image lies underneath the Row that
    // follows it.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (behaviourType == ReviewBehaviourType.DEFAULT) {
            // FillBounds stretches the image to the full box in both directions without keeping
            // its aspect ratio.
            Image(
                svgResource("images/reviews-bg.png"),
                contentDescription = "background",
                modifier = Modifier.fillMaxSize().padding(0.dp),
                contentScale = ContentScale.FillBounds
            )
        }
        // Each column takes weight 0.5f, so the two columns split the row's width equally. The
        // 50dp top padding pushes both of them below the top edge of the background.
        Row(
            modifier = Modifier.padding(top = 50.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Column(
                modifier = Modifier.weight(0.5f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(AR.strings.welcome_faq_section),
                    // Offscreen layer so the SrcAtop gradient only tints the drawn glyphs
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer(alpha = 0.99f)
                        .drawWithCache {
                            // drawContent must run before drawRect. SrcAtop keeps the gradient
                            // only where pixels already exist, so drawing the rectangle first
                            // would tint an empty layer and the headline would not appear.
                            onDrawWithContent {
                                drawContent()
                                drawRect(gradient, blendMode = BlendMode.SrcAtop)
                            }
                        },
                    style = TextStyle(
                        fontSize = 40.sp,
                        fontFamily = Roboto.medium,
                        fontWeight = FontWeight.W700,
                        textAlign = TextAlign.Center,
                        lineHeight = 46.sp,
                    ),
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = stringResource(AR.strings.here_you_find_answers),
                    modifier = Modifier
                        .fillMaxWidth(),
                    style = TextStyle(
                        fontSize = 18.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W400,
                        color = Color(0xFF434343),
                        textAlign = TextAlign.Center,
                        lineHeight = 21.sp,
                    ),
                )

                // The 60dp gap separates the subtitle from the illustration below it.
                Spacer(modifier = Modifier.height(60.dp))


                // Example: CPR resolves to "images/reviews-faq-cpr.png", while DEFAULT and every
                // other value resolve to "images/reviews-faq.png".
                val imagePath = if (behaviourType == ReviewBehaviourType.CPR) "images/reviews-faq-cpr.png" else "images/reviews-faq.png"

                // The height is fixed at 468dp. FillHeight scales the bitmap to that height while
                // keeping its aspect ratio, so the drawn width follows from the image's
                // proportions.
                Image(
                    bitmap = imageResource(imagePath),
                    contentDescription = null,
                    modifier = Modifier.height(468.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            // The extra 10dp top padding lowers the FAQ list slightly relative to the headline
            // column.
            Column(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .weight(0.5f),
                verticalArrangement = Arrangement.Center
            ) {
                // These insets go to ToggleCard as paddingValues: 22dp on each side and 10dp
                // below, with no top inset.
                val padding = PaddingValues(
                    start = 22.dp,
                    end = 22.dp,
                    bottom = 10.dp
                )

                // stringResource is a composable call, so the list is rebuilt, and its strings
                // resolved for the current locale, on each recomposition. The seven items are
                // passed to ToggleCard in the order questions 1 to 7.
                val FAQList = listOf(
                    ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_1),
                        description = stringResource(AR.strings.reviews_feature_answer_1)
                    ),
                    ToggleItem(
                        title= stringResource(AR.strings.reviews_feature_question_2),
                        description= stringResource(AR.strings.reviews_feature_answer_2)
                    ),
                    ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_3),
                        description = stringResource(AR.strings.reviews_feature_answer_3)

                    ),
                    ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_4),
                        description = stringResource(AR.strings.reviews_feature_answer_4)
                    ),
                    ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_5),
                        description = stringResource(AR.strings.reviews_feature_answer_5)
                    ),
                    ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_6),
                        description = stringResource(AR.strings.reviews_feature_answer_6)
                    ),
                ToggleItem(
                        title = stringResource(AR.strings.reviews_feature_question_7),
                        description = stringResource(AR.strings.reviews_feature_answer_7)
                )
                )


                // The enter fade lasts 500ms with LinearOutSlowInEasing, while the exit fade has a
                // duration of 0. Whatever ToggleCard hides with the exit transition therefore
                // disappears at once instead of fading out.
                ToggleCard(
                    data = FAQList,
                    isDividerVisible = false,
                    defaultState = true,
                    enterTransition = fadeIn(
                        animationSpec = tween(
                            durationMillis = 500,
                            easing = LinearOutSlowInEasing
                        )
                    ),
                    paddingValues = padding,
                    exitTransition = fadeOut(

                        animationSpec = tween(
                            durationMillis = 0,
                            easing = LinearOutSlowInEasing
                        )
                    ),
                    chevronState = false,
                    titleTextStyle = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                        letterSpacing = -0.02.sp,
                        lineHeight = 20.sp,
                    ),
                    expandedDescriptionTextStyle = TextStyle(
                        fontSize = 16.sp,
                        color = Color(0xFF777777),
                        lineHeight = 18.sp,
                        fontWeight = FontWeight.W400,
                        letterSpacing = -0.2.sp,
                    ),
                )
            }
        }
    }
}
