/*
 * Enums for review source, status, responder, auth, behaviour and recipient origin, plus the
 * filter objects that page review and store queries.
 */
package com.adcentral.client.model.review

enum class ReviewReviewTypes {
    INTERNAL, SOCIAL_MEDIA;

    /**
     * FORM and GSB are the same constants as INTERNAL and SOCIAL_MEDIA, not extra entries. FORM ==
     * INTERNAL is true, and entries still holds two values.
     */
    companion object {
        val FORM = INTERNAL
        val GSB = SOCIAL_MEDIA
    }
}

enum class ReviewReviewStatus { WAITING_FOR_APPROVAL, SCHEDULED, REPLIED, REQUIRE_ATTENTION, CONTACTED, IGNORED }

enum class ReviewAnsweredBy { BOT, ADMIN, STORE, MANAGER, SOCIAL_MEDIA }

enum class ReviewAuthTypes { LOGIN_BY_STORE }

enum class ReviewBehaviourType { DEFAULT, CPR }

enum class ReviewRecipientOriginLocationTypes { CHECKIN_TICKET, CPR_TICKET, CLIENT_UPLOAD }

/**
 * valueOf matches the exact constant name, case included, and throws IllegalArgumentException for
 * anything else, such as "checkin_ticket".
 */
fun String.toReviewRecipientOriginLocationTypes(): ReviewRecipientOriginLocationTypes =
    ReviewRecipientOriginLocationTypes.valueOf(this)

/**
 * With its defaults this filter means all types and ratings 1 to 5, first 20 results. Empty stores
 * and reviewStatus lists are passed on as they are.
 */
data class ReviewFilters(
    val stores: List<Int> = emptyList(),
    val reviewStatus: List<ReviewReviewStatus> = emptyList(),
    val reviewTypes: List<ReviewReviewTypes> = ReviewReviewTypes.entries,
    val stars: List<Int> = listOf(1, 2, 3, 4, 5),
    val offset: Int = 0,
    val limit: Int = 20,
)

data class ReviewFiltersManager(
    val storeId: Int,
    val types: List<ReviewReviewTypes> = ReviewReviewTypes.entries,
    val ratings: List<Int> = listOf(1, 2, 3, 4, 5),
    val offset: Int = 0,
    val limit: Int = 20,
)

/**
 * Here the page size is named first rather than limit.
 */
data class StoreStoreReviewFilters(
    val searchText: String? = null,
    val organizationId: Int? = null,
    val showWithReviews: Boolean = true,
    val offset: Int = 0,
    val first: Int = 20,
)
