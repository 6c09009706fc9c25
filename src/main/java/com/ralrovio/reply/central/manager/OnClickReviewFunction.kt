/*
 * Adapts onClickReview on the held screen model into a (Review) -> Unit value that forwards every
 * review.
 */
package com.ralrovio.reply.central.manager

import com.ralrovio.checkin.model.replycentral.Review

internal class OnClickReviewFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function1<Review, Unit> {
    override fun invoke(review: Review) = screenModel.onClickReview(review)
}
