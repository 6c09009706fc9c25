/*
 * Exposes a dashboard state flow as a flow of its filters: each collection wraps the downstream
 * collector in the filters collector, so every state, including one with unchanged filters, emits
 * once.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.client.model.review.ReviewFilters
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyCentralDashboardScreenModelFiltersFlow(
    private val flow: Flow<ReplyCentralDashboardScreenModel.State>,
) : Flow<ReviewFilters?> {
    override suspend fun collect(collector: FlowCollector<ReviewFilters?>) {
        flow.collect(ReplyCentralDashboardScreenModelFiltersCollector(collector))
    }
}
