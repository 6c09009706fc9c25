/*
 * For each new set of review filters, cancels the model's pending reviews request, if any, and
 * waits for it to end, then has the model fetch reviews again.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.client.model.review.ReviewFilters
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyCentralDashboardScreenModelReviewFiltersCollector(
    private val model: ReplyCentralDashboardScreenModel,
) : FlowCollector<ReviewFilters> {
    override suspend fun emit(value: ReviewFilters) {
        model.jobReviewsRequest?.cancelAndJoin()
        model.onFetchReviews()
    }
}
