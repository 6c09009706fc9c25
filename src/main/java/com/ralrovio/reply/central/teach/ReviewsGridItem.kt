/*
 * Renders one card of a staggered review grid: invoke looks up the review at the given index and
 * builds its avatar, stars, review text, reply heading, reply and action area. What it draws
 * depends on the review's fields, the screen mode and whether the review's id appears in
 * selectedReviews. The class only holds the caller's list, selection, mode and two callbacks, and
 * all card state lives in values remembered inside invoke. The primary button sends an unlisted
 * card's review and current reply text to onApproveNewReply, or a listed card's review to
 * onSelectReview. Only in FINALIZE mode can an unlisted card's reply be edited first, in a text
 * field that takes the place of the reply bubble.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.foundation.layout.PaddingValues

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.IconTextButtonUIReviewsStandard
import com.ralrovio.checkin.base.uiControls.TextButtonUIStandard
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.seiko.imageloader.rememberImagePainter

import dev.icerock.moko.resources.compose.stringResource

// Displays one review card of the staggered reviews grid
class ReviewsGridItem(
    private val items: List<TeachAiScreenModel.Review>,
    private val selectedReviews: List<String>,
    private val mode: TeachAiScreen.Mode,
    private val onApproveNewReply: (TeachAiScreenModel.Review, String) -> Unit,
    private val onSelectReview: (TeachAiScreenModel.Review) -> Unit
) {
    /**
     * Called for each grid item with its index, which must lie within items or the lookup throws
     * IndexOutOfBoundsException. Nothing here changes items, selectedReviews or mode, so a card's
     * look follows them only as the caller passes them in.
     */
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val review = items[index]
        // A card counts as not selected while its id is absent from selectedReviews. Cards whose
        // id is listed are drawn at 0.3 alpha and show the status label instead of the action row.
        val notSelected = !selectedReviews.contains(review.id)

        // editing and hovered belong to this composition slot. editedReply starts again from
        // review.reply whenever that changes, so an approve without an edit passes the reply shown.
        var editing by remember { mutableStateOf(false) }
        var editedReply by remember(review.reply) { mutableStateOf(review.reply) }
        var hovered by remember { mutableStateOf(false) }
        // The Column has no alpha of its own, and each faded section applies 0.3 separately. That
        // leaves the action row at full opacity when a listed card is hovered.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, shape = RoundedCornerShape(12.dp))
                .onPointerEvent(PointerEventType.Enter) {
                    // The Enter and Exit handlers come before padding(20.dp) in the chain, so the
                    // padded margin counts as part of the hover area.
                    hovered = true
                }
                .onPointerEvent(PointerEventType.Exit) {
                    hovered = false
                }
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // User info
            Row(
                modifier = Modifier.alpha(if (!notSelected) 0.3f else 1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The avatar source is chosen in this order. When isLocal is set, image is treated
                // as a bundled SVG path. Otherwise a blank image falls back to the initial badge,
                // and anything else is loaded through the image loader. For example, isLocal=false
                // with image="" gives the badge.
                if (review.isLocal) {
                    Image(
                        painter = svgResource(review.image),
                        contentDescription = review.name,
                        modifier = Modifier.clip(RoundedCornerShape(50)).size(30.dp),
                        contentScale = ContentScale.Fit
                    )
                } else if (review.image.isBlank()) {
                    // No photo: the reviewer's initial, as the dashboard shows it.
                    Box(Modifier.clip(RoundedCornerShape(50)).size(30.dp).background(Color(0xFF626FF5)), contentAlignment = Alignment.Center) {
                        // take(1) keeps only the first character, so "anna" shows "A", and an
                        // empty name leaves the circle without a letter.
                        Text(review.name.take(1).uppercase(), color = Color.White, fontFamily = Roboto.bold)
                    }
                } else {
                    Image(
                        painter = rememberImagePainter(review.image),
                        contentDescription = review.name,
                        modifier = Modifier.clip(RoundedCornerShape(50)).size(30.dp),
                        contentScale = ContentScale.Fit
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    review.name,
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                Spacer(Modifier.width(10.dp))
                // One star image and one 8.dp spacer are drawn for each point of review.stars, so
                // 4 stars give four icons with a trailing spacer. A count of zero or less draws
                // nothing, because repeat runs no iterations.
                repeat(review.stars) {
                    Image(
                        bitmap = imageResource("images/star.png"),
                        contentDescription = null,
                        modifier = Modifier
                            .size(15.dp)
                            .padding(bottom = 2.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                }
            }
            Spacer(Modifier.height(10.dp))
            // The review bubble has a square top-start corner and 10.dp on the others. The reply
            // bubble below has the square corner at top-end instead.
            Box (
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .alpha(if (!notSelected) 0.3f else 1f)
                    .background(Color(0x4DD4D4D4), RoundedCornerShape(0.dp, 10.dp, 10.dp, 10.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ){
                // Only a local review with non-blank text takes the key lookup. A local review
                // with blank text falls to the else branch and gets the star-based sentence like
                // any other review.
                if (review.isLocal && !review.review.isBlank()) {
                    // Local reviews hold a string resource key instead of the text
                    val finalText = remember {
                        // AR is searched before MR, so a key found in both resolves to AR's text,
                        // and a key found in neither leaves the bubble empty. remember has no key
                        // here, so the text is resolved once for this slot and reused on later
                        // recompositions.
                        AR.strings.values().find { it.key == review.review }?.localized() ?: MR.strings.values().find { it.key == review.review }?.localized() ?: ""
                    }
                    Text(
                        finalText,
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                    )
                } else {
                    // Blank review text is replaced by a sentence chosen by star count. For
                    // example, stars = 3 gives three_star_only_review, and any count outside 1 to
                    // 5 gives an empty bubble. Non-blank text is shown as it is.
                    val finalText = if (review.review.isBlank()) {
                        when (review.stars) {
                            1 -> stringResource(AR.strings.one_star_only_review)
                            2 -> stringResource(AR.strings.two_star_only_review)
                            3 -> stringResource(AR.strings.three_star_only_review)
                            4 -> stringResource(AR.strings.four_star_only_review)
                            5 -> stringResource(AR.strings.five_star_only_review)
                            else -> ""
                        }
                    } else {
                        review.review
                    }
                    Text(
                        finalText,
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                    )
                }
            }
            // TEACH shows the plain "your reply" heading between 12.dp spacers. Every other mode
            // takes the else branch, which shows the sparkle icon and the AI-generated heading
            // between 3.dp spacers plus 6.dp of vertical padding.
            if (mode == TeachAiScreen.Mode.TEACH) {
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(AR.strings.your_reply) + ":",
                    modifier = Modifier.alpha(if (!notSelected) 0.3f else 1f),
                    color = Color(0xFF434343),
                    fontSize = 14.sp,
                    fontFamily = Roboto.bold,
                    fontWeight = FontWeight.W500,
                    maxLines = 1,
                )
                Spacer(Modifier.height(12.dp))
            } else {
                Spacer(Modifier.height(3.dp))
                Row(
                    modifier = Modifier.alpha(if (!notSelected) 0.3f else 1f).padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        svgResource("icons/stars.svg"),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        stringResource(AR.strings.ai_generated_reply) + ":",
                        color = Color(0xFF434343),
                        fontSize = 14.sp,
                        fontFamily = Roboto.bold,
                        fontWeight = FontWeight.W500,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.height(3.dp))
            }
            // While editing, the field shows and updates editedReply and is given maxLength 500
            // and a fixed 134.dp height. The bubble in the else branch reads review.reply, not
            // editedReply.
            if (editing) {
                ThemeTextField(
                    value = editedReply,
                    onValueChange = { editedReply = it },
                    modifier = Modifier
                        .alpha(if (!notSelected) 0.3f else 1f)
                        .fillMaxWidth(),
                    maxLength = 500,
                    singleLine = false,
                    backgroundColor = Color.Transparent,
                    textStyle = TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontFamily = Roboto.regular,
                        lineHeight = 18.sp,
                        fontWeight = FontWeight.W400,
                    ),
                    height = 134.dp,
                    shape = RoundedCornerShape(10.dp, 0.dp, 10.dp, 10.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                    focusedBorderColor = Color(0xFF626FF5)
                )
            } else {
                Box(
                    modifier = Modifier
                        .alpha(if (!notSelected) 0.3f else 1f)
                        .background(
                            Color(0x80CBCFF7),
                            RoundedCornerShape(topStart = 10.dp, topEnd = 0.dp, bottomEnd = 10.dp, bottomStart = 10.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                ) {
                    Text(
                        review.reply,
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W400,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Action buttons
            if (notSelected || hovered){
                // This row replaces the status label whenever the card is not selected or hovered, at the label's height.
                Row(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // Edit and cancel controls appear only in FINALIZE mode on unlisted cards. In
                    // TEACH mode, or on a listed card revealed by hover, the row holds only the
                    // spacer and the primary button.
                    if (mode == TeachAiScreen.Mode.FINALIZE && notSelected) {
                        if (editing) {
                            // Cancel leaves edit mode and resets editedReply to review.reply,
                            // dropping the typed text, so a later approve sends the reply that is
                            // shown.
                            TextButtonUIStandard(
                                text = stringResource(MR.strings.cancel),
                                textStyle = TextStyle(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.bold
                                ),
                                height = 36.dp,
                                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                                onClick = {
                                    editing = false
                                    editedReply = review.reply
                                }
                            )
                        } else {
                            // Starting an edit first reloads editedReply from review.reply, so the
                            // field opens on the current reply rather than on text left from an
                            // earlier edit.
                            IconTextButtonUIReviewsStandard(
                                text = stringResource(AR.strings.edit_reply),
                                iconPath = "icons/edit-grade-icon.svg",
                                showIcon = true,
                                iconSize = 14.dp,
                                isSelected = false,
                                textStyle = TextStyle(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.bold
                                ),
                                iconSpacing = 10.dp,
                                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                                onClick = {
                                    editedReply = review.reply
                                    editing = true
                                },
                            )
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    // IntrinsicSize.Min sizes this inner row to the button's minimum intrinsic
                    // width. The label is chosen as follows: an unlisted card gets
                    // customers_select in TEACH and approve in any other mode, and a listed card
                    // gets checkins_detail_remove in every mode.
                    Row(
                        modifier = Modifier.width(IntrinsicSize.Min),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Verification/Approval buttons
                        BorderButton(
                            text = if (mode == TeachAiScreen.Mode.TEACH && notSelected) stringResource(MR.strings.customers_select) else if (notSelected) stringResource(AR.strings.approve) else stringResource(MR.strings.checkins_detail_remove),
                            onClick = {
                                if (notSelected) {
                                    // When no edit has been made, this passes the reply shown.
                                    onApproveNewReply(review, editedReply)
                                    // This branch also runs for TEACH-mode selection, where
                                    // editing is never entered. There editedReply still equals
                                    // review.reply, so the reply passed is the one shown. Edit
                                    // mode then closes, and editedReply keeps its text until
                                    // review.reply changes or a new edit starts.
                                    editing = false
                                } else {
                                    // A listed card reaches this branch only while hovered,
                                    // because otherwise the status label takes the row's place. So
                                    // the remove label leads to onSelectReview.
                                    onSelectReview(review)
                                }
                            },
                            colors = CustomColors(fontSize = 12.sp, fontWeight = FontWeight.W500),
                            width = Dp.Unspecified,
                            height = Dp.Unspecified,
                            enabled = true,
                            singleLine = true,
                            borderWidth = 0.dp,
                            shape = RoundedCornerShape(8.dp),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                }
            } else {
                // Chosen cards show a status label until hovered
                Row(
                    modifier = Modifier
                        .alpha(if (!notSelected) 0.3f else 1f)
                        .height(48.dp)
                        .padding(end = 16.dp)
                        .align(Alignment.End),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label reads selected in TEACH mode and approved in every other mode. It
                    // uses the same 0xFF626FF5 colour as the check icon's tint beside it.
                    Text(
                        if (mode == TeachAiScreen.Mode.TEACH) stringResource(AR.strings.selected) else stringResource(MR.strings.buyback_label_approved),
                        color = Color(0xFF626FF5),
                        fontFamily = Roboto.bold,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        maxLines = 1
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        painter = svgResource("icons/checked-ul-icon.svg"),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFF626FF5)
                    )
                }
            }
        }
    }
}
