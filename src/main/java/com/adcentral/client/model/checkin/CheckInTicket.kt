package com.adcentral.client.model.checkin

data class CheckInTicket(val uuid: String)
