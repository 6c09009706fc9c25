/*
 * A function object that takes a NotificationTab and hands it unchanged to the model's handleTab
 * method.
 */
package com.ralrovio.reply.central.dashboard

import com.ralrovio.checkin.model.replycentral.NotificationTab

internal class HandleTabAction(private val receiver: NotificationDashboardScreenModel) :
    (NotificationTab) -> Unit {
    override fun invoke(selectedTab: NotificationTab) = receiver.handleTab(selectedTab)
}
