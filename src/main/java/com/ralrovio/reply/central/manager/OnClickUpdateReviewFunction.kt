package com.ralrovio.reply.central.manager

import com.adcentral.client.model.review.ReviewReviewStatus
import com.ralrovio.checkin.model.replycentral.Review

/**
 * message may be null and is passed on as is, keeping review, status, message order.
 */
internal class OnClickUpdateReviewFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function3<Review, ReviewReviewStatus, String?, Unit> {
    override fun invoke(review: Review, status: ReviewReviewStatus, message: String?) = screenModel.onClickUpdateReview(review, status, message)
}
