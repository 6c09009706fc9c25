/*
 * Pairs a date-range preset with concrete start and end instants. id simply returns the preset, so
 * a filter can be keyed by it.
 */
package com.ralrovio.checkin.server.model.device

import kotlin.time.Instant

enum class SearchFilters { ALL_TIME, TODAY, LAST_7_DAYS, LAST_30_DAYS, CUSTOM }

data class DateFilter(val filter: SearchFilters, val startDate: Instant, val endDate: Instant) {
    val id: SearchFilters get() = filter
}
