/*
 * Draws the review list and the conversation pane for the selected review. ChatColumn turns each
 * review into a card and reports open, close and next-page requests through callbacks. ChatBox
 * lays out the selected review, its ticket details, the reply in its current state and the buttons
 * that act on it, and hands every action back through callbacks. The caller owns all review data,
 * the selection, the edit flag and the reply text; only scroll positions and expand flags are kept
 * here.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.replycentral.Reply
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.model.replycentral.Source
import com.ralrovio.checkin.model.replycentral.TicketInformation
import com.ralrovio.reply.central.components.NoResultsComposable
import com.seiko.imageloader.rememberImagePainter
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private val Accent = Color(0xFF626FF5)
private val TextDark = Color(0xFF434343)
private val TextGrey = Color(0xFF7A7A7A)

/**
 * The review list. Clicking a card opens it, or closes it when it is already selected; reaching
 * the last card asks for the next page.
 */
@Composable
fun ChatColumn(
    reviews: List<Review>,
    selectedReview: Review?,
    onCloseReview: () -> Unit = {},
    onOpenReview: (Review) -> Unit,
    onFetchMoreReviews: () -> Unit = {},
) {
    Box(modifier = Modifier.width(420.dp).fillMaxHeight()) {
        // An empty list shows the no-results view and returns before any list state or effect is
        // created. The reviews.first() calls below depend on this check, because first() throws on
        // an empty list.
        if (reviews.isEmpty()) {
            NoResultsComposable()
            return@Box
        }
        val listState = rememberLazyListState()
        // Wrapped so the effect below always calls the latest callback, without restarting when
        // the caller passes a new lambda instance.
        val fetchMore by rememberUpdatedState(onFetchMoreReviews)
        // True when the last visible item is the final one. derivedStateOf reads the layout on
        // every scroll but notifies only when the Boolean flips. For example, with 20 reviews it
        // turns true once index 19 is on screen.
        val reachedEnd by remember {
            derivedStateOf {
                val info = listState.layoutInfo
                info.totalItemsCount > 0 && info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
            }
        }
        // Keyed on the flag, so one fetch is requested each time the end comes into view. An
        // appended page makes the flag drop to false, and scrolling down again requests the next
        // page. If a fetch adds nothing, the flag stays true and no further request follows.
        LaunchedEffect(reachedEnd) {
            if (reachedEnd) fetchMore()
        }
        // A new first page (filter change) starts at the top; appended pages and a return to the screen keep the position.
        var shownFirstId by rememberSaveable { mutableStateOf(reviews.first().id) }
        // Runs only when the first id changes. The saved id survives leaving and returning, so a
        // return with the same first review does not scroll. A different first review scrolls to
        // item 0, then its id is recorded for the next comparison.
        LaunchedEffect(reviews.first().id) {
            if (shownFirstId != reviews.first().id) listState.scrollToItem(0)
            shownFirstId = reviews.first().id
        }
        // The key lambda maps each slot to its review id, so item state such as an expanded text
        // stays with its review when the list changes.
        LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(
                count = reviews.size,
                key = IndexedKeyFunction({ _, item -> (item as Review).id }, reviews),
                contentType = NullContentType(reviews),
            ) { index ->
                val review = reviews[index]
                // Compares ids rather than objects, so a reloaded copy of the selected review is
                // still highlighted.
                val selected = review.id == selectedReview?.id
                // Modifier order matters here. Clip comes before background and border so both
                // follow the rounded shape, and clickable precedes padding so the whole card
                // responds. Inactive reviews ignore clicks and are dimmed to half. Clicking the
                // selected card calls onCloseReview; any other card calls onOpenReview.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) Accent else Color.White)
                        .border(1.dp, if (selected) Accent else Color(0xFFE0E0E0), RoundedCornerShape(8.dp))
                        .pointerInput(review) { with(InactiveReviewPointerInput(review)) { invoke() } }
                        .clickable(enabled = review.active) { if (selected) onCloseReview() else onOpenReview(review) }
                        .alpha(if (review.active) 1f else 0.5f)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    ReviewHeader(review, onAccent = selected)
                    ExpandableText(review.reviewText, onAccent = selected)
                    Text(
                        text = replyLabel(review.reply),
                        color = if (selected) Color.White else Accent,
                        fontSize = 13.sp,
                        fontFamily = Roboto.medium,
                    )
                }
            }
        }
    }
}

/**
 * The selected review as a conversation: the review, its ticket details, the reply, and the
 * actions for its state. Nothing is shown without a selection.
 */
@Composable
fun ChatBox(
    loadingAiReply: Boolean,
    editingReply: Boolean,
    replyInEditionText: String?,
    selectedReview: Review?,
    btnSendEnabled: Boolean,
    onSendReply: (Review, ReviewReviewStatus, String?) -> Unit,
    onEditReply: (Review) -> Unit,
    onGenerateAiReply: (Review) -> Unit,
    onDiscard: (Review) -> Unit,
    onRefreshReview: ((Review) -> Unit)? = null,
    onTextReplyChanged: (String) -> Unit,
    replyHasVideoEnabled: Boolean = false,
    onOpenTicket: ((String) -> Unit)? = null,
) {
    // Without a selection the function returns before creating any state, so the pane stays empty.
    val review = selectedReview ?: return
    val scrollState = rememberScrollState()
    // Keyed on the review id, so the start-scroll step runs once per newly selected review and not
    // on every recomposition of the same one.
    LaunchedEffect(review.id) {
        with(ScrollToStart(scrollState)) { invoke() }
    }
    // Restarts when editing or AI loading changes but acts only while editing. Keying on
    // loadingAiReply repeats the end-scroll step when a generated reply starts or finishes
    // loading.
    LaunchedEffect(editingReply, loadingAiReply) {
        if (editingReply) with(ScrollToEnd(scrollState)) { invoke() }
    }
    // The pointerInput block is keyed on the review, so its handler restarts whenever a different
    // review is shown.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF4F5FE))
            .pointerInput(review) { with(InactiveReviewPointerInput(review)) { invoke() } }
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) gives the scrolling conversation all the height left after the button row,
        // which keeps the buttons pinned to the bottom however long the content is.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(
                modifier = Modifier.widthIn(max = 560.dp).clip(RoundedCornerShape(12.dp)).background(Color.White).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                ReviewHeader(review, onAccent = false)
                ExpandableText(review.reviewText, onAccent = false)
            }
            review.ticketInformation?.let { TicketDetails(it, onOpenTicket) }
            // Three states: while editing, a text field; otherwise a right-aligned accent bubble
            // when reply text exists; otherwise only the status label.
            if (editingReply) {
                // A null reply text shows as empty. The field is disabled for inactive reviews and
                // while an AI reply is loading.
                OutlinedTextField(
                    value = replyInEditionText.orEmpty(),
                    onValueChange = onTextReplyChanged,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                    enabled = review.active && !loadingAiReply,
                    label = { Text(stringResource(AR.strings.your_reply)) },
                )
            } else if (!replyInEditionText.isNullOrBlank()) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    Column(
                        modifier = Modifier.widthIn(max = 560.dp).clip(RoundedCornerShape(12.dp)).background(Accent).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(text = replyLabel(review.reply), color = Color.White, fontSize = 13.sp, fontFamily = Roboto.medium)
                        ExpandableText(replyInEditionText, onAccent = true)
                    }
                }
            } else {
                Text(text = replyLabel(review.reply), color = Accent, fontSize = 13.sp, fontFamily = Roboto.medium)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While editing, a spinner replaces the AI button during loading, so a second AI
            // request cannot be started until the first ends.
            if (editingReply) {
                if (loadingAiReply) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Accent, strokeWidth = 2.dp)
                } else {
                    TableButton(
                        onClick = { onGenerateAiReply(review) },
                        text = stringResource(AR.strings.improve_with_ai),
                        icon = "icons/stars.svg",
                        enabled = review.active,
                    )
                }
                // Discard has no enabled condition, so editing can be left even for an inactive
                // review or while AI is loading.
                TableButton(onClick = { onDiscard(review) }, text = stringResource(AR.strings.discard))
                // Send needs all four conditions: the caller's flag, an active review, no AI load
                // in progress and non-blank text. For example, text made only of spaces keeps it
                // disabled.
                TableButton(
                    onClick = { onSendReply(review, ReviewReviewStatus.REPLIED, replyInEditionText) },
                    text = stringResource(AR.strings.send),
                    isPrimary = true,
                    enabled = btnSendEnabled && review.active && !loadingAiReply && !replyInEditionText.isNullOrBlank(),
                )
            } else {
                // Refresh appears only when a callback is supplied; the dashboard supplies none.
                onRefreshReview?.let { refresh ->
                    TableButton(onClick = { refresh(review) }, text = stringResource(AR.strings.refresh))
                }
                // Ignore and mark-as-contacted are offered only for website reviews whose reply
                // needs attention. Both send a status with null text.
                if (review.source == Source.WEBSITE && review.reply is Reply.RequiresAttention) {
                    TableButton(
                        onClick = { onSendReply(review, ReviewReviewStatus.IGNORED, null) },
                        text = stringResource(AR.strings.ignore),
                        enabled = review.active,
                    )
                    TableButton(
                        onClick = { onSendReply(review, ReviewReviewStatus.CONTACTED, null) },
                        text = stringResource(AR.strings.mark_as_contacted),
                        enabled = review.active,
                    )
                }
                TableButton(
                    onClick = { onEditReply(review) },
                    text = stringResource(AR.strings.edit_reply),
                    icon = "icons/pen-icon.svg",
                    enabled = review.active,
                )
                // Approving a suggested reply sends the current reply text with the REPLIED
                // status, the same call Send makes.
                if (review.reply is Reply.Suggested) {
                    TableButton(
                        onClick = { onSendReply(review, ReviewReviewStatus.REPLIED, replyInEditionText) },
                        text = stringResource(AR.strings.approve),
                        isPrimary = true,
                        enabled = review.active,
                    )
                }
            }
        }
    }
}

/** Avatar, author, stars, source and date of a review. */
@Composable
private fun ReviewHeader(review: Review, onAccent: Boolean) {
    val textColor = if (onAccent) Color.White else TextDark
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // A blank avatar URL falls back to a circle holding the author's first letter in upper
        // case. An empty author gives an empty circle.
        if (review.avatarUrl.isNotBlank()) {
            Image(
                painter = rememberImagePainter(review.avatarUrl),
                contentDescription = null,
                modifier = Modifier.size(36.dp).clip(CircleShape),
            )
        } else {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(if (onAccent) Color.White else Accent),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = review.author.take(1).uppercase(),
                    color = if (onAccent) Accent else Color.White,
                    fontFamily = Roboto.bold,
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = review.author, color = textColor, fontSize = 15.sp, fontFamily = Roboto.medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Rating is clamped to 0..5 before drawing, so filled plus empty stars always total
            // five. A rating of 3 gives three filled and two empty, 7 gives five filled, and -1
            // gives five empty.
            Text(
                text = "★".repeat(review.rating.coerceIn(0, 5)) + "☆".repeat(5 - review.rating.coerceIn(0, 5)),
                color = if (onAccent) Color.White else Color(0xFFFFB400),
                fontSize = 14.sp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            if (review.source == Source.GOOGLE) {
                Image(bitmap = imageResource("images/google.png"), contentDescription = null, modifier = Modifier.size(16.dp))
            } else {
                Text(text = stringResource(AR.strings.website), color = textColor, fontSize = 12.sp, fontFamily = Roboto.regular)
            }
            Text(text = review.date.formatDate(), color = if (onAccent) Color.White else TextGrey, fontSize = 12.sp, fontFamily = Roboto.regular)
        }
    }
}

/** Text cut to three lines with a view more / view less switch. */
@Composable
private fun ExpandableText(text: String, onAccent: Boolean) {
    // Both flags are keyed on the text, so new text starts collapsed and measures its overflow
    // again.
    var expanded by remember(text) { mutableStateOf(false) }
    var overflows by remember(text) { mutableStateOf(false) }
    // Overflow is recorded only while collapsed, because a layout with unlimited lines does not
    // overflow. The flag therefore keeps its collapsed value after expanding.
    Text(
        text = text,
        color = if (onAccent) Color.White else TextDark,
        fontSize = 15.sp,
        fontFamily = Roboto.regular,
        maxLines = if (expanded) Int.MAX_VALUE else 3,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { if (!expanded) overflows = it.hasVisualOverflow },
    )
    // The toggle shows when the collapsed text is cut, or when the text is already expanded so it
    // can be collapsed again. Text of three lines or fewer gets no toggle.
    if (overflows || expanded) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { expanded = !expanded }) {
                val label = when {
                    onAccent && !expanded -> ComposableSingletonsReplyCentralDashboardComposable.viewMoreOnAccentLambda
                    onAccent -> ComposableSingletonsReplyCentralDashboardComposable.viewLessOnAccentLambda
                    !expanded -> ComposableSingletonsReplyCentralDashboardComposable.viewMoreLambda
                    else -> ComposableSingletonsReplyCentralDashboardComposable.viewLessLambda
                }
                label()
            }
        }
    }
}

/** The customer behind a website review, with a link to the ticket when there is one. */
@Composable
private fun TicketDetails(ticket: TicketInformation, onOpenTicket: ((String) -> Unit)?) {
    Column(
        modifier = Modifier.widthIn(max = 560.dp).clip(RoundedCornerShape(12.dp)).background(Color.White).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each line hides itself when its value is null or blank, so the card lists only the
        // fields the ticket holds.
        DetailLine(stringResource(MR.strings.customer), ticket.customerName)
        DetailLine(stringResource(MR.strings.email), ticket.customerEmail)
        // The country code gets a plus sign and is joined to the phone with a space: code 34 and
        // phone 600 become "+34 600". Without a code only the phone shows; without a phone the
        // line is hidden even if a code exists.
        DetailLine(stringResource(AR.strings.phone), ticket.customerPhone?.let { phone -> listOfNotNull(ticket.customerCountryCode?.let { "+$it" }, phone).joinToString(" ") })
        DetailLine(stringResource(AR.strings.additional_info), ticket.reviewContext)
        // Lists are joined with the default comma-and-space separator. An empty list yields an
        // empty string, so the line is hidden.
        DetailLine(stringResource(AR.strings.services), ticket.services?.joinToString())
        DetailLine(stringResource(AR.strings.devices), ticket.devices?.joinToString())
        // Copied to a local so the smart cast holds inside the click lambda. The link appears only
        // when both the ticket id and a handler exist.
        val uuid = ticket.ticketUuid
        if (uuid != null && onOpenTicket != null) {
            TextButton(onClick = { onOpenTicket(uuid) }) {
                Text(text = stringResource(AR.strings.open_ticket), color = Accent, fontFamily = Roboto.medium)
            }
        }
    }
}

/**
 * Label and value on one row. A null or blank value renders nothing, so callers can pass optional
 * fields without checking.
 */
@Composable
private fun DetailLine(label: String, value: String?) {
    if (value.isNullOrBlank()) return
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = "$label:", color = TextGrey, fontSize = 13.sp, fontFamily = Roboto.medium)
        Text(text = value, color = TextDark, fontSize = 13.sp, fontFamily = Roboto.regular)
    }
}

/** The state of a review's reply, with who replied where known. */
@Composable
private fun replyLabel(reply: Reply): String = when (reply) {
    is Reply.Replied -> stringResource(AR.strings.replied) + " · " + reply.by + " · " + reply.date.formatDate()
    is Reply.Scheduled -> stringResource(AR.strings.scheduled) + " · " + reply.scheduled.formatDate()
    is Reply.Suggested -> stringResource(AR.strings.ai_generated_reply)
    is Reply.RequiresAttention -> stringResource(AR.strings.requires_attention)
    is Reply.Contacted -> stringResource(AR.strings.contacted) + " · " + reply.by
    is Reply.Ignored -> stringResource(AR.strings.ignored) + " · " + reply.by
    else -> stringResource(AR.strings.waiting_for_approval)
}

/**
 * Converts the instant to the system default time zone and keeps only the date in ISO
 * year-month-day form. The same instant can therefore show as different days on machines in
 * different zones.
 */
internal fun Instant.formatDate(): String = toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()
