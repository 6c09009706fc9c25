/*
 * A no-argument callback bound to one notification that asks the model to redirect that
 * notification's ticket.
 */
package com.ralrovio.reply.central.dashboard

import com.ralrovio.checkin.model.replycentral.NotificationReviewRecipient

internal class RedirectTicketAction(
    private val notification: NotificationReviewRecipient,
    private val model: NotificationDashboardScreenModel,
) : () -> Unit {
    override fun invoke() {
        // Invoking it does nothing when the recipient is not a Ticket.
        if (notification is NotificationReviewRecipient.Ticket) {
            model.onRedirectTickets(notification.ticketUuid)
        }
    }
}
