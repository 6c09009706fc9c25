/*
 * Loads the selected store's reviews with its current type and star filters, converts them, and
 * writes them into the screen state, selecting the first review and prefilling its reply text. A
 * store must already be selected.
 */
package com.ralrovio.reply.central.manager

import com.adcentral.client.model.review.ReviewFiltersManager
import com.ralrovio.reply.central.dashboard.convertToCheckInReview
import com.ralrovio.reply.central.dashboard.toReplyText
import kotlinx.coroutines.flow.update

internal suspend fun ReviewsManagerDashboardScreenModel.fetchReviews() {
    val storeInfo = state.value.selectedStoreInfo
    // Stored filters are reused with the offset reset to 0, so each fetch starts from the top;
    // when there are no stored filters, only the store id is set.
    val filters = checkNotNull(storeInfo).filters?.copy(
        storeId = storeInfo.selectedStore.id,
        types = storeInfo.reviewTypesFilter,
        ratings = storeInfo.starsFilter,
        offset = 0
    ) ?: ReviewFiltersManager(
        storeId = storeInfo.selectedStore.id
    )
    val reviews = replyCentralRepository.getAllReviewsManager(filters = filters).map {
        convertToCheckInReview(it, storeInfo.userAnsweredReviews.associateBy { user -> user.id })
    }
    val selectedReview = reviews.firstOrNull()
    mutableState.update {
        it.copy(
            selectedStoreInfo = it.selectedStoreInfo?.copy(
                loading = false,
                reviews = reviews,
                selectedReview = selectedReview,
                textReply = selectedReview?.toReplyText(),
                filters = filters
            )
        )
    }
}
