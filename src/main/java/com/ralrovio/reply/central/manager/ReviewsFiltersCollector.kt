/*
 * Starts a review fetch for each filter pair, but only when both types and ratings are non-null
 * and the selected store reports isReadyToFilters; other emissions are ignored.
 */
package com.ralrovio.reply.central.manager

import kotlinx.coroutines.flow.FlowCollector

internal class ReviewsFiltersCollector (private val screenModel: ReviewsManagerDashboardScreenModel): FlowCollector<ReviewsManagerDashboardScreenModel.ListenReviewsFilters> {
    override suspend fun emit(value: ReviewsManagerDashboardScreenModel.ListenReviewsFilters) {
        if (value.types != null && value.ratings != null && screenModel.state.value.selectedStoreInfo?.isReadyToFilters == true) {
            screenModel.onFetchReviews()
        }
    }
}
