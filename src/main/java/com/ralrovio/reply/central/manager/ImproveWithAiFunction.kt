/*
 * Wraps the screen model's improveWithAi as a (Review) -> Unit value, passing each review through
 * unchanged.
 */
package com.ralrovio.reply.central.manager

import com.ralrovio.checkin.model.replycentral.Review

internal class ImproveWithAiFunction(val screenModel: ReviewsManagerDashboardScreenModel) : Function1<Review, Unit> {
    override fun invoke(review: Review) = screenModel.improveWithAi(review)
}
