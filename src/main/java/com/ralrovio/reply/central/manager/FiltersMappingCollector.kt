/*
 * Turns each dashboard state into the pair of review types and ratings and passes it downstream.
 */
package com.ralrovio.reply.central.manager

import com.adcentral.client.model.review.ReviewReviewTypes
import kotlinx.coroutines.flow.FlowCollector

internal class FiltersMappingCollector(
    private val downstream: FlowCollector<ReviewsManagerDashboardScreenModel.ListenReviewsFilters>
) : FlowCollector<ReviewsManagerDashboardScreenModel.State> {

    override suspend fun emit(value: ReviewsManagerDashboardScreenModel.State) {
        // With no store selected, the pair falls back to every review type and to ratings 1 to 5.
        val filters = ReviewsManagerDashboardScreenModel.ListenReviewsFilters(
            types = value.selectedStoreInfo?.reviewTypesFilter ?: ReviewReviewTypes.entries,
            ratings = value.selectedStoreInfo?.starsFilter ?: listOf(1,2,3,4,5)
        )
        downstream.emit(filters)
    }
}
