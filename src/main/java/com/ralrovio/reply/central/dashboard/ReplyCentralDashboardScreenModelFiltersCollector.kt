/*
 * Adapts a downstream collector of review filters so that each emitted dashboard state is passed
 * on as its filters, which may be null.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.client.model.review.ReviewFilters
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyCentralDashboardScreenModelFiltersCollector(
    val collector: FlowCollector<ReviewFilters?>,
) : FlowCollector<ReplyCentralDashboardScreenModel.State> {
    override suspend fun emit(value: ReplyCentralDashboardScreenModel.State) {
        collector.emit(value.filters)
    }
}
