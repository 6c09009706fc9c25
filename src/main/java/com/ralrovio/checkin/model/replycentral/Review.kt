/*
 * Review models for the UI. Reply holds each review's reply state, with one case per status
 * carrying only the data that status needs. Its companion holds two rules: how to pick a server
 * status, and how to turn a pending approval comment into a reply.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewReviewStatus
import kotlinx.datetime.Instant

enum class Source { WEBSITE, GOOGLE }

enum class ReviewStatus { WAITING, SCHEDULED, REPLIED, REQUIRES_ATTENTION, CONTACTED, IGNORED }

data class ReviewStatsStatusRow(val status: ReviewStatus, val count: Int, val percentage: String)

sealed class Reply {
    data class Replied(val reply: String, val date: Instant, val by: String) : Reply()
    data class Scheduled(val reply: String, val scheduled: Instant, val by: String) : Reply()
    data class Suggested(val reply: String) : Reply()
    data object Waiting : Reply()
    data class RequiresAttention(val date: Instant) : Reply()
    data class Contacted(val date: Instant, val by: String) : Reply()
    data class Ignored(val date: Instant, val by: String) : Reply()

    companion object {
        /**
         * A non-blank response always wins and gives REPLIED. Otherwise the store status is used,
         * then the default, and the result is null when both are null. A response of "  " counts
         * as no response.
         */
        fun resolveStatus(
            storeStatus: ReviewReviewStatus?,
            defaultStatus: ReviewReviewStatus?,
            response: String?,
        ): ReviewReviewStatus? =
            if (!response.isNullOrBlank()) ReviewReviewStatus.REPLIED else storeStatus ?: defaultStatus

        /**
         * A non-blank comment becomes a Suggested reply with that text; null or blank gives
         * Waiting.
         */
        fun fromWaitingForApproval(comment: String?): Reply =
            comment?.takeIf { it.isNotBlank() }?.let { Suggested(it) } ?: Waiting
    }
}

/**
 * reply and repliedBy are separate fields, so a caller building a Review sets both and nothing
 * here checks that they agree.
 */
data class Review(
    val id: String,
    val active: Boolean,
    val author: String,
    val avatarUrl: String,
    val reviewText: String,
    val date: Instant,
    val source: Source,
    val attempt: Int,
    val rating: Int,
    val reply: Reply,
    val repliedBy: ReviewAnsweredBy,
    val ticketInformation: TicketInformation? = null,
    val originalAnswer: String? = null,
)
