/*
 * Review records as a store sees them: the review itself with reviewer, reply and recipient
 * details, paired with the store's own handling of it in StoreReview. Also holds store lists with
 * a total for paging, a suggested answer, import contact counts, and the per-store bundle of
 * social media and review settings.
 */
package com.adcentral.client.model.review

import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.core.User
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import kotlinx.datetime.Instant

data class ReviewStoreReview(val review: ReviewReview, val storeReview: StoreReview? = null)

data class ReviewReview(
    val id: String,
    val active: Boolean = true,
    val type: ReviewReviewTypes,
    val rating: Int,
    val comment: String? = null,
    val reviewExternalDate: Instant,
    val reviewerInfo: ReviewerInfo? = null,
    val replyInfo: ReplyInfo? = null,
    val answeredBy: ReviewAnsweredBy? = null,
    val userAnswered: User? = null,
    val userAnsweredId: String? = null,
    val defaultStatus: ReviewReviewStatus? = null,
    val recipientClient: ReviewRecipientClient? = null,
)

data class ReviewerInfo(val name: String, val photoUrl: String? = null)

data class ReplyInfo(val response: String? = null, val replyDate: Instant? = null)

/**
 * Every field has a default, so StoreReview() has attempt 0, no status, no reply and no dates.
 */
data class StoreReview(
    val attempt: Int = 0,
    val status: ReviewReviewStatus? = null,
    val storeReply: StoreReply? = null,
    val publishedDate: Instant? = null,
    val scheduledDate: Instant? = null,
    val markAsContactedDate: Instant? = null,
    val ignoredDate: Instant? = null,
)

data class StoreReply(val comment: String)

data class ReviewRecipientClient(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val countryCode: String? = null,
    val phone: String? = null,
    val additionalInfo: String? = null,
    val originLocation: ReviewRecipientOriginLocationTypes? = null,
    val cprTicketInfo: CprTicketInfo? = null,
    val ticketUuid: String? = null,
    val createdAt: Instant? = null,
)

data class CprTicketInfo(val services: List<String>? = null, val devices: List<String>? = null)

/**
 * Defaults to ReviewStoreConfig(), whose null requireAuthorization makes isFullAutomation true. A
 * store with no stored config therefore reads as fully automated.
 */
data class StoreStoreReview(val store: StoreReviewInfo, val storeReviewConfig: ReviewStoreConfig = ReviewStoreConfig())

data class StoreStoreReviewResult(val data: List<StoreStoreReview>, val total: Int)

data class ReviewImprovementAiResult(val suggestedAnswer: String)

data class AvailableImportContact(val availableContacts: Int, val previouslyUploaded: Int)

/**
 * No defaults here. Each of the three parts must be passed, as null when the store has none.
 */
data class ReviewInfoStore(
    val socialMediaConfigStore: SocialMediaConfigStore?,
    val reviewConfigStore: ReviewStoreConfig?,
    val socialMediaPage: SocialMediaPage?,
)
