/*
 * Shows the reply dashboard screen and turns store review data into check-in review models. The
 * screen builds its screen model from the composition-local store, user and repositories. It then
 * collects the model's one-off events in a LaunchedEffect, turning each into a notification or a
 * navigation step, while ReplyCentralDashboardComposable draws the UI. convertToCheckInReview
 * builds a Review and calls convertToReply, which picks a Reply variant from the resolved status
 * and throws IllegalArgumentException when data that status needs is missing. The JvmName wrappers
 * expose both conversions as plain functions.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.NotificationType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.ReplyCentralScreen
import com.ralrovio.reply.central.connection.ConnectAccountScreen
import com.ralrovio.checkin.checkIn.tickets.summary.ReviewsTicketsSummaryScreen
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewStoreReview
import com.ralrovio.checkin.model.replycentral.Reply
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.model.replycentral.Source
import com.ralrovio.checkin.model.replycentral.TicketInformation
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import kotlinx.datetime.Clock

class ReplyCentralDashboardScreen : Screen {
    /**
     * Stored in a val, so each instance keeps one fixed key of its own and two dashboards on the
     * stack are not treated as the same screen.
     */
    override val key: ScreenKey = uniqueScreenKey
    
    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val replyCentralRepository = LocalReplyCentralRepository.current
        val checkinsRepository = LocalCheckInRepository.current
        // The lambda runs only when the model is first created, so it captures the user, store and
        // repositories present at that moment; later changes to those locals do not rebuild the
        // model.
        val screenModel = rememberScreenModel {
            ReplyCentralDashboardScreenModel(
                user = user,
                store = store,
                replyCentralRepository = replyCentralRepository,
                checkinsRepository = checkinsRepository
            )
        }

        // The host may be absent; the safe calls below then drop notification events without
        // showing anything.
        val notificationHostState = compositionLocalValue<NotificationHostState?>(ReplyCentralScreen.Notification)
        val navigator = LocalNavigator.currentOrThrow
        // Reacts to one-off events emitted by the screen model
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is ReplyCentralDashboardScreenModel.Events.Notification -> {
                        notificationHostState?.showNotification(it.title, it.message, it.type)
                    }
    
                    is ReplyCentralDashboardScreenModel.Events.ConnectAccount -> {
                        // replace removes the dashboard from the back stack, so going back from
                        // the connect screen does not return here.
                        navigator.replace(ConnectAccountScreen())
                    }
                    is ReplyCentralDashboardScreenModel.Events.DashboardNotification -> {
                        // A store set up to approve its replies stays here: the connect screen would send it back to teaching.
                        if (store.replyCentralReviewsConfig == null) navigator.replace(ConnectAccountScreen())
                        else notificationHostState?.showNotification(AR.strings.automation_off_title.localized(), AR.strings.automation_off_description.localized(), NotificationType.SUCCESS)
                    }
                    is ReplyCentralDashboardScreenModel.Events.NotificationDashboard -> {
                        // push keeps the dashboard underneath, so back navigation returns to it.
                        navigator.push(NotificationDashboardScreen())
                    }
                    is ReplyCentralDashboardScreenModel.Events.TicketSummary -> {
                        navigator.push(ReviewsTicketsSummaryScreen(params = it.ticket))
                    }
                }
            }.collect()
        }
        
        ReplyCentralDashboardComposable(
            screenModel = screenModel,
        )
    }
}

/**
 * Maps a store review to the check-in [Review] model. [users] is used to resolve the
 * answering user when the review does not carry it directly.
 */
internal fun ReviewStoreReview.convertToCheckInReview(users: Map<String, User> = mutableMapOf()): Review {
    // A review without reviewer info cannot be shown, so conversion stops here with an
    // IllegalArgumentException naming the review id.
    val reviewer = review.reviewerInfo ?: throw IllegalArgumentException("Reviewer info is required for review ${review.id}")
    // attempt falls back to 0 when there is no store review. answeredBy must be non-null or the !!
    // throws. customerName joins only the non-null name parts: firstName "Ana" with a null
    // lastName gives "Ana", and two nulls give "".
    return Review(
        id = review.id,
        active = review.active,
        author = reviewer.name,
        avatarUrl = reviewer.photoUrl.orEmpty(),
        reviewText = review.comment.orEmpty(),
        date = review.reviewExternalDate,
        source = when (review.type) {
            // Internal reviews are labelled as coming from the website.
            ReviewReviewTypes.INTERNAL -> Source.WEBSITE
            // Social media reviews are labelled as Google; with only these two branches, the when
            // covers every review type.
            ReviewReviewTypes.SOCIAL_MEDIA -> Source.GOOGLE
        },
        attempt = storeReview?.attempt ?: 0,
        rating = review.rating,
        reply = this.convertToReply(users),
        repliedBy = review.answeredBy!!,
        ticketInformation = review.recipientClient?.let { client ->
            TicketInformation(
                customerName = listOfNotNull(client.firstName, client.lastName).joinToString(" "),
                customerEmail = client.email,
                customerCountryCode = client.countryCode,
                customerPhone = client.phone,
                reviewContext = client.additionalInfo,
                reservedAt = client.originLocation,
                services = client.cprTicketInfo?.services,
                devices = client.cprTicketInfo?.devices,
                ticketUuid = client.ticketUuid
            )
        }
    )
}



private fun ReviewStoreReview.convertToReply(users: Map<String, User> = mutableMapOf()): Reply {
    // The answering user on the review wins over a lookup in users by userAnsweredId. For STORE
    // with neither present, the label is "Store"; with one present, it is that user's email.
    val repliedBy = review.answeredBy.let { answeredBy ->
        val answeringUser = review.userAnswered ?: users[review.userAnsweredId]
        when (answeredBy) {
            ReviewAnsweredBy.BOT -> "AdCentral AI"
            ReviewAnsweredBy.ADMIN -> "AdCentral"
            ReviewAnsweredBy.STORE -> answeringUser?.email ?: "Store"
            ReviewAnsweredBy.MANAGER -> answeringUser?.email ?: "Manager"
            ReviewAnsweredBy.SOCIAL_MEDIA -> "Google"
            null -> "AdCentral AI"
        }
    }
    // The Reply variant follows whatever status Reply.resolveStatus returns from the store review
    // status, the review's default status and the reply text.
    val finalReviewStatus = Reply.resolveStatus(storeReview?.status, review.defaultStatus, review.replyInfo?.response)
    return when (finalReviewStatus) {
        // The reply text is the platform response when it is not blank, so a response of "  "
        // falls through to the store reply comment, and a missing store reply throws. The date
        // tries publishedDate, then replyDate, then the review's own date.
        ReviewReviewStatus.REPLIED -> Reply.Replied(
            reply = review.replyInfo?.response
                ?.takeIf(String::isNotBlank)
                ?: (this.storeReview?.storeReply
                    ?: throw IllegalArgumentException("Review ${review.id}, Reply param is required ")).comment,
            date = storeReview?.publishedDate ?: (review.replyInfo?.replyDate ?: review.reviewExternalDate),
            by = repliedBy
        )

        // A scheduled reply needs both the store reply comment and scheduledDate; either one
        // missing throws.
        ReviewReviewStatus.SCHEDULED -> Reply.Scheduled(
            reply = this.storeReview?.storeReply?.comment ?: throw IllegalArgumentException("Review ${review.id}, Store reply comment is required on waiting for approval"),
            scheduled = storeReview?.scheduledDate ?: throw IllegalArgumentException("Review ${review.id}, scheduled param is required on waiting for approval"),
            by = repliedBy
        )

        // Only the store reply comment is passed here, so no answering label reaches this variant.
        ReviewReviewStatus.WAITING_FOR_APPROVAL -> Reply.fromWaitingForApproval(this.storeReview?.storeReply?.comment)
        // Needs no store data; the review's external date is enough.
        ReviewReviewStatus.REQUIRE_ATTENTION -> Reply.RequiresAttention(date = review.reviewExternalDate)
        // CONTACTED needs markAsContactedDate from the store review and throws without it.
        ReviewReviewStatus.CONTACTED -> Reply.Contacted(
            date = storeReview?.markAsContactedDate ?: throw IllegalArgumentException("Review ${review.id}, markAsContactedDate param is required on CONTACTED"),
            by = repliedBy
        )

        // IGNORED needs ignoredDate from the store review and throws without it.
        ReviewReviewStatus.IGNORED -> Reply.Ignored(
            date = this.storeReview?.ignoredDate ?: throw IllegalArgumentException("Review ${review.id}, ignored param is required on REQUIRE_ATTENTION"),
            by = repliedBy
        )

        else -> {
            // Any other status becomes Ignored, stamped with the current time, so converting the
            // same review twice gives different dates.
            Reply.Ignored(
                date = Clock.System.now(), // Fallback to current time
                by = repliedBy
            )
        }
    }
}

/**
 * Only Scheduled, Replied and Suggested carry reply text; every other variant, or no reply, yields
 * null.
 */
internal fun Review.toReplyText(): String? {
    return when (val reply = reply) {
        is Reply.Scheduled -> reply.reply
        is Reply.Replied -> reply.reply
        is Reply.Suggested -> reply.reply
        else -> null
    }
}

/**
 * The JVM name keeps this function apart from the extension above, which compiles to the same
 * static signature taking a Review.
 */
@JvmName("toReplyTextOf")
internal fun toReplyText(review: Review): String? = review.toReplyText()

/**
 * Same reason as toReplyTextOf: without a distinct JVM name this would clash with the extension's
 * compiled signature.
 */
@JvmName("convertToCheckInReviewOf")
internal fun convertToCheckInReview(response: ReviewStoreReview, responseColleagueMaps: Map<String, User> = mutableMapOf()): Review =
    response.convertToCheckInReview(responseColleagueMaps)
