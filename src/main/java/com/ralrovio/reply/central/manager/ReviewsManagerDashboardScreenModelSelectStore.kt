/*
 * Loads everything the dashboard shows for one chosen store and publishes it into the screen
 * model's state in two updates. First the store is marked selected and loading. Then review info,
 * analytics, colleague answers and the filtered reviews are fetched one after another. Finally the
 * loading entry is replaced with the results.
 */
package com.ralrovio.reply.central.manager

import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.review.ReviewFiltersManager
import com.ralrovio.reply.central.dashboard.convertToCheckInReview
import com.ralrovio.reply.central.dashboard.toReplyText
import kotlinx.coroutines.flow.update

internal suspend fun ReviewsManagerDashboardScreenModel.loadSelectedStore(store: StoreReviewInfo) {
    // The analytics range comes from this fresh object's default analyticsDateSelected, not from
    // any earlier selection.
    val storeInfo = ReviewsManagerDashboardScreenModel.SelectedStoreInfo(
        loading = true,
        isReadyToFilters = false,
        selectedStore = store,
    )
    mutableState.update {
        it.copy(selectedStoreInfo = storeInfo)
    }
    val reviewInfo = replyCentralRepository.getReviewInfoStore(storeId = store.id)
    val reviewAnalytics = replyCentralRepository.getReviewAnalytics(
        storeId = store.id,
        startDate = storeInfo.analyticsDateSelected.startDate,
        endDate = storeInfo.analyticsDateSelected.endDate,
    )
    val responseColleagues = replyCentralRepository.getUserAnsweredReviews(store.id)
    val reviewsFiltersStore = ReviewFiltersManager(storeId = store.id)
    // Keyed by id so each converted review can find its answering colleague; for duplicate ids the
    // last entry wins.
    val responseColleagueMaps = responseColleagues.associateBy { it.id }

    val response = replyCentralRepository.getAllReviewsManager(
        filters = reviewsFiltersStore,
    ).map {
        convertToCheckInReview(
            response = it,
            responseColleagueMaps = responseColleagueMaps,
        )
    }
    // The first review becomes selected; on an empty list both selectedReview and textReply stay
    // null.
    val reviewSelected = response.firstOrNull()
    mutableState.update {
        it.copy(
            selectedStoreInfo = it.selectedStoreInfo!!.copy(
                loading = false,
                isReadyToFilters = true,
                selectedStore = store,
                filters = reviewsFiltersStore,
                reviews = response,
                selectedReview = reviewSelected,
                socialMediaConfigStore = reviewInfo.socialMediaConfigStore,
                userAnsweredReviews = responseColleagues,
                reviewConfigStore = reviewInfo.reviewConfigStore,
                reviewPage = reviewInfo.socialMediaPage,
                reviewAnalytics = reviewAnalytics,
                textReply = reviewSelected?.let { review -> toReplyText(review) },
            )
        )
    }
}
