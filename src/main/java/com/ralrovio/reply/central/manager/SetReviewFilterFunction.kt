/*
 * Wraps the screen model's setReviewFilter as a one-argument function, and the review type list
 * goes through unchanged, whether empty or not.
 */
package com.ralrovio.reply.central.manager

import com.adcentral.client.model.review.ReviewReviewTypes

internal class SetReviewFilterFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function1<List<ReviewReviewTypes>, Unit> {
    override fun invoke(reviewTypeFilter: List<ReviewReviewTypes>) = screenModel.setReviewFilter(reviewTypeFilter)
}
