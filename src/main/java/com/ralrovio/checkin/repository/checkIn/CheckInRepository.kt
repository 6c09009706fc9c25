/*
 * Declares the one lookup that screens need from the check-in backend: a ticket by its uuid, run
 * as a suspend call.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.CheckInTicket

interface CheckInRepository {
    /** Null when no ticket has this uuid. */
    suspend fun getTicketByUuid(uuid: String): CheckInTicket?
}
