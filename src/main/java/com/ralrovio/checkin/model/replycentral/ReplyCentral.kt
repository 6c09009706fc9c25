/*
 * Models for review-request recipients, business pages and ticket details. Server
 * ReviewRecipientClient records are mapped to NotificationReviewRecipient, whose two cases differ
 * only by whether a check-in ticket uuid is present.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import kotlinx.datetime.Instant

data class BusinessPage(val id: String, val name: String, val address: String? = null, val hasAssignedStores: Boolean = false)

data class EmailQueueItem(val name: String, val email: String, val date: Instant)

enum class NotificationTab { DASHBOARD, EMAIL_SMS, LANDING_PAGE }

/**
 * The shared fields let a screen list both cases the same way and only branch when it needs the
 * ticket uuid.
 */
sealed class NotificationReviewRecipient {
    abstract val name: String
    abstract val email: String?
    abstract val phone: String?
    abstract val additionalInfo: String?
    abstract val createdAt: Instant?

    data class Ticket(
        override val name: String,
        override val email: String?,
        override val phone: String?,
        override val additionalInfo: String?,
        override val createdAt: Instant?,
        val ticketUuid: String,
    ) : NotificationReviewRecipient()

    data class Upload(
        override val name: String,
        override val email: String?,
        override val phone: String?,
        override val additionalInfo: String?,
        override val createdAt: Instant?,
    ) : NotificationReviewRecipient()
}

fun ReviewRecipientClient.toNotificationReviewRecipient(): NotificationReviewRecipient {
    // A missing first or last name becomes empty, and trim removes the stray space: first "A" with
    // last null gives "A", and both null gives "".
    val name = (firstName.orEmpty() + " " + lastName.orEmpty()).trim()
    // The country code is added only when there is a phone. Code 1 with phone 5551234 gives "+1
    // 5551234", no code gives just the phone, and no phone gives null whatever the code.
    val fullPhone = phone?.let { (countryCode?.let { code -> "+$code " } ?: "") + it }
    // A ticket uuid makes the recipient a Ticket that carries it; without one it becomes an
    // Upload.
    return ticketUuid?.let { NotificationReviewRecipient.Ticket(name, email, fullPhone, additionalInfo, createdAt, it) }
        ?: NotificationReviewRecipient.Upload(name, email, fullPhone, additionalInfo, createdAt)
}

data class TicketInformation(
    val customerName: String,
    val customerEmail: String?,
    val customerCountryCode: String?,
    val customerPhone: String?,
    val reviewContext: String?,
    val reservedAt: ReviewRecipientOriginLocationTypes?,
    val services: List<String>?,
    val devices: List<String>?,
    val ticketUuid: String?,
)
