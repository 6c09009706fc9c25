/*
 * Forwards the selected star list unchanged to the screen model's setSelectedStars as a
 * (List<Int>) -> Unit value.
 */
package com.ralrovio.reply.central.manager

internal class SetSelectedStarsFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function1<List<Int>, Unit> {
    override fun invoke(stars: List<Int>) = screenModel.setSelectedStars(stars)
}
