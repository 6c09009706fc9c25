/*
 * A check-in ticket keyed by a required uuid; every other field is optional, and the service and
 * device lists default to empty rather than null.
 */
package com.adcentral.client.model.checkin

import kotlinx.datetime.Instant

data class CheckInTicket(
    val uuid: String,
    val createdAt: Instant? = null,
    val customerName: String? = null,
    val customerEmail: String? = null,
    val customerPhone: String? = null,
    val services: List<String> = emptyList(),
    val devices: List<String> = emptyList(),
    val notes: String? = null,
)
