// Stand-in for the review service's analytics: counts computed from the store's reviews in the asked date range.
package com.ralrovio.stubs

import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnalyticEntry
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.localization.two.AR
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

internal object Analytics {
    private val stopWords = setOf("about", "after", "again", "because", "every", "nobody", "their", "there", "these", "thing", "which", "would", "while", "still", "other")

    private fun <K> List<K>.counted(label: (K) -> String = { it.toString() }) =
        groupingBy(label).eachCount().map { (k, v) -> ReviewAnalyticEntry(k, v) }

    /** The words a user reads for a status, type, origin or author: the module's strings where it has them. */
    private fun label(value: Enum<*>): String = when (value) {
        ReviewReviewStatus.WAITING_FOR_APPROVAL -> AR.strings.waiting_for_approval
        ReviewReviewStatus.SCHEDULED -> AR.strings.scheduled
        ReviewReviewStatus.REPLIED -> AR.strings.replied
        ReviewReviewStatus.REQUIRE_ATTENTION -> AR.strings.requires_attention
        ReviewReviewStatus.CONTACTED -> AR.strings.contacted
        ReviewReviewStatus.IGNORED -> AR.strings.ignored
        ReviewReviewTypes.INTERNAL -> AR.strings.website
        ReviewReviewTypes.SOCIAL_MEDIA, ReviewAnsweredBy.SOCIAL_MEDIA -> AR.strings.google
        ReviewAnsweredBy.MANAGER -> AR.strings.manager
        ReviewRecipientOriginLocationTypes.CPR_TICKET -> AR.strings.cpr
        else -> null
    }?.localized() ?: when (value) {
        ReviewAnsweredBy.BOT -> "AI"
        ReviewRecipientOriginLocationTypes.CHECKIN_TICKET -> "Check-in ticket"
        ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD -> "Uploaded contact"
        else -> value.name.lowercase().replaceFirstChar { it.uppercase() }
    }

    fun of(reviews: List<ReviewStoreReview>, userNames: Map<String, String>, zone: ZoneId): ReviewAnalytic {
        val status = { r: ReviewStoreReview -> r.storeReview?.status ?: r.review.defaultStatus }
        val answered = reviews.filter { status(it) in listOf(ReviewReviewStatus.REPLIED, ReviewReviewStatus.SCHEDULED) }
        val date = { r: ReviewStoreReview -> java.time.Instant.ofEpochMilli(r.review.reviewExternalDate.toEpochMilliseconds()).atZone(zone) }
        val words = reviews.flatMap { r -> Regex("[a-z]{5,}").findAll(r.review.comment.orEmpty().lowercase()).map { it.value }.filter { it !in stopWords }.toSet() }
        return ReviewAnalytic(
            waiting = reviews.filter { status(it) in listOf(ReviewReviewStatus.WAITING_FOR_APPROVAL, ReviewReviewStatus.REQUIRE_ATTENTION) }.counted { label(status(it)!!) },
            bookVisit = reviews.mapNotNull { it.review.recipientClient?.originLocation }.counted { label(it) },
            reviewsTrend = reviews.sortedBy { it.review.reviewExternalDate }.counted { date(it).let { d -> "%d-%02d".format(d.year, d.monthValue) } },
            totalReviews = reviews.size,
            bestReviews = reviews.filter { it.review.rating >= 4 }.counted { label(it.review.type) },
            method = answered.counted { label(it.review.answeredBy ?: ReviewAnsweredBy.BOT) },
            distribution = (1..5).map { star -> ReviewAnalyticEntry("$star", reviews.count { it.review.rating == star }) },
            byManagerStores = reviews.counted { status(it)?.let(::label) ?: "-" },
            byManager = answered.mapNotNull { it.review.userAnsweredId }.counted { userNames[it] ?: it },
            byDayOfTheWeek = reviews.sortedBy { date(it).dayOfWeek }.counted { date(it).dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US) },
            keywordsTotal = words.toSet().size,
            tags = words.counted().sortedByDescending { it.value }.take(8),
            countries = reviews.mapNotNull { it.review.recipientClient?.countryCode }.counted { "+$it" },
            automationResponses = answered.counted { if (it.review.answeredBy == ReviewAnsweredBy.BOT) "Automated" else "Manual" },
        )
    }
}
