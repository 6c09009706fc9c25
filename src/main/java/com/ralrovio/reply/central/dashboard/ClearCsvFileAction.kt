/*
 * A no-argument function object that forwards each call to the model's onClearCsvFile.
 */
package com.ralrovio.reply.central.dashboard

internal class ClearCsvFileAction(private val receiver: NotificationDashboardScreenModel) :
    () -> Unit {
    override fun invoke() = receiver.onClearCsvFile()
}
