package com.ralrovio.reply.central.manager

import com.adcentral.client.model.review.ReviewReviewStatus
import com.ralrovio.checkin.model.replycentral.Review

/**
 * p3 may be null and is passed on as is, keeping p1, p2, p3 order.
 */
internal class OnClickUpdateReviewFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function3<Review, ReviewReviewStatus, String?, Unit> {
    override fun invoke(p1: Review, p2: ReviewReviewStatus, p3: String?) = screenModel.onClickUpdateReview(p1, p2, p3)
}
