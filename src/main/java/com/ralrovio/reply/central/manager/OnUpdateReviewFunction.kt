/*
 * Adapts the screen model's onUpdateReview to a (Review) -> Unit value, forwarding each review
 * unchanged.
 */
package com.ralrovio.reply.central.manager

import com.ralrovio.checkin.model.replycentral.Review

internal class OnUpdateReviewFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function1<Review, Unit> {
    override fun invoke(review: Review) = screenModel.onUpdateReview(review)
}
