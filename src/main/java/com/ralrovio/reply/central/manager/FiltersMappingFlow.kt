/*
 * A cold flow: each collect starts a fresh collection of source and maps every State into
 * ListenReviewsFilters through FiltersMappingCollector.
 */
package com.ralrovio.reply.central.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FiltersMappingFlow(
    private val source: Flow<ReviewsManagerDashboardScreenModel.State>
) : Flow<ReviewsManagerDashboardScreenModel.ListenReviewsFilters> {
    override suspend fun collect(
        collector: FlowCollector<ReviewsManagerDashboardScreenModel.ListenReviewsFilters>
    ) {
        source.collect(FiltersMappingCollector(collector))
    }
}
