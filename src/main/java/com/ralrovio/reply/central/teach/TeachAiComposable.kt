/*
 * Renders the AI-teaching flow from the screen model's state, in one of three modes. While
 * state.loading is set, the whole screen is a loading view. Otherwise SETUP shows a radio list of
 * reply methods and a generate button, while TEACH and FINALIZE show a heading, a continue button
 * and a staggered grid of reviews. Every user action goes through reference objects, remembered
 * per screen model, that forward to the model; the composable keeps no state of its own.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.reply.central.teach.TeachAiScreen.Mode
import com.ralrovio.reply.central.teach.TeachAiScreen.ReplyMethod
import dev.icerock.moko.resources.compose.stringResource
import unnamed.LoadingGoogleReviews

/**
 * TEACH and FINALIZE show the reviews grid with a continue button; SETUP lets the user pick the
 * reply method and generate the replies.
 */
@Composable
fun TeachAiComposable(screenModel: TeachAiScreenModel) {
    // State is collected from the model, and each new value recomposes the screen.
    val state by screenModel.state.collectAsState()
    // Keyed on screenModel, each reference object is created once and kept across recompositions,
    // and is replaced only when a different model is passed in.
    val onSelectReview = remember(screenModel) { OnSelectReviewRef(screenModel) }
    val onApproveNewReply = remember(screenModel) { OnApproveNewReplyRef(screenModel) }
    val onFinalize = remember(screenModel) { OnFinalizeRef(screenModel) }
    val onGenerateReplies = remember(screenModel) { OnGenerateRepliesRef(screenModel) }
    val onSelectMethod = remember(screenModel) { OnSelectMethodRef(screenModel) }

    // Early return: while loading, nothing below is composed, the grid included.
    if (state.loading) {
        // In SETUP only generating the replies loads.
        if (state.mode == Mode.SETUP) LoadingGoogleReviews(title = stringResource(AR.strings.generating_replies))
        else LoadingGoogleReviews()
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7FB)).padding(horizontal = 48.dp, vertical = 32.dp)
    ) {
        // Shows the review page's name when a page is set, and the store name otherwise.
        Text(
            state.reviewPage?.name ?: state.store.name,
            color = Color(0xFF777777),
            fontSize = 16.sp,
            fontFamily = Roboto.medium
        )
        Spacer(Modifier.height(8.dp))
        // SETUP builds the method chooser; every other mode goes to the grid branch.
        if (state.mode == Mode.SETUP) {
            Text(
                stringResource(AR.strings.setup_reply_method_title),
                color = Color(0xFF434343),
                fontSize = 32.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.medium
            )
            Spacer(Modifier.height(32.dp))
            // There is one card per ReplyMethod entry. The first padding sits outside the white
            // background and spaces the cards apart. The second sits inside, so the whole card,
            // inner padding included, is clickable.
            ReplyMethod.entries.forEach { method ->
                Row(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .clickable { onSelectMethod(method) }
                        .padding(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio is filled when this entry equals state.replyMethod, so at most one
                    // card shows as selected.
                    Image(
                        svgResource(if (state.replyMethod == method) "icons/radio-selected-icon.svg" else "icons/radio-icon.svg"),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(Modifier.width(16.dp))
                    // AUTO_GENERATION gets its own label; any other method gets the fully
                    // automated label.
                    Text(
                        stringResource(
                            if (method == ReplyMethod.AUTO_GENERATION) AR.strings.auto_generation_method
                            else AR.strings.fully_automated_method
                        ),
                        color = Color(0xFF434343),
                        fontSize = 18.sp,
                        fontFamily = Roboto.regular
                    )
                }
            }
            Spacer(Modifier.height(32.dp))
            // onGenerateReplies saves a copy of the review config, so it needs one.
            TableButton(
                onClick = onGenerateReplies,
                text = stringResource(AR.strings.generate_replies),
                height = 44.dp,
                isPrimary = true,
                enabled = state.reviewConfigStore != null
            )
        } else {
            // The heading column takes weight(1f), leaving the continue button at its natural
            // width on the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // TEACH uses the teach strings, and any other mode reaching this branch uses
                    // the finalize strings.
                    Text(
                        stringResource(if (state.mode == Mode.TEACH) AR.strings.teach_ai_title else AR.strings.finalize_ai_title),
                        color = Color(0xFF434343),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Roboto.medium
                    )
                    Text(
                        stringResource(if (state.mode == Mode.TEACH) AR.strings.teach_ai_description else AR.strings.finalize_ai_description),
                        color = Color(0xFF777777),
                        fontSize = 18.sp,
                        fontFamily = Roboto.regular
                    )
                }
                // In these modes Continue is always enabled and only calls onFinalize.
                TableButton(
                    onClick = onFinalize,
                    text = stringResource(AR.strings.continue_button),
                    height = 44.dp,
                    isPrimary = true
                )
            }
            Spacer(Modifier.height(24.dp))
            // The grid passes reviews, the model's references take ids.
            val gridItem = ReviewsGridItem(
                state.reviews,
                state.selectedReviews,
                state.mode,
                { review, reply -> onApproveNewReply(review.id, reply) },
                { review -> onSelectReview(review.id) }
            )
            // Adaptive(360.dp) fits as many columns of at least 360 dp as the width allows. For
            // example, 1000 dp gives two columns, because three would need 3 × 360 + 2 × 16 = 1112
            // dp. weight(1f) gives the grid the remaining height, and the grid scrolls on its own.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Adaptive(360.dp),
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalItemSpacing = 16.dp,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Items are keyed by review id, so ids must be unique, since lazy layouts reject
                // duplicate keys; a review also keeps its item when the list reorders. The key
                // lambda casts each item to TeachAiScreenModel.Review, and every item takes a
                // single lane.
                items(
                    count = state.reviews.size,
                    key = ReviewsGridItemKey({ (it as TeachAiScreenModel.Review).id }, state.reviews),
                    contentType = ReviewsGridItemContentType(state.reviews),
                    span = ReviewsGridItemSpan({ StaggeredGridItemSpan.SingleLane }, state.reviews)
                ) { index ->
                    gridItem(this, index)
                }
            }
        }
    }
}
