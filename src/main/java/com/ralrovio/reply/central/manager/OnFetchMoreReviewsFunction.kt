/*
 * Exposes the screen model's onFetchMoreReviews as a no-argument () -> Unit value.
 */
package com.ralrovio.reply.central.manager

internal class OnFetchMoreReviewsFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function0<Unit> {
    override fun invoke() = screenModel.onFetchMoreReviews()
}
