/*
 * A no-argument function object that forwards each call to the model's onSubmitCsvData.
 */
package com.ralrovio.reply.central.dashboard

internal class SubmitCsvDataAction(private val receiver: NotificationDashboardScreenModel) :
    () -> Unit {
    override fun invoke() = receiver.onSubmitCsvData()
}
