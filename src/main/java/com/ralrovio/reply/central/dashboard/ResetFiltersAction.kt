/*
 * A no-argument function object that forwards each call to the model's onResetFilters.
 */
package com.ralrovio.reply.central.dashboard

internal class ResetFiltersAction(private val receiver: NotificationDashboardScreenModel) :
    () -> Unit {
    override fun invoke() = receiver.onResetFilters()
}
