/*
 * A flow of statuses derived from a state flow: each collect wraps the collector in
 * MappedStatusCollector, so null statuses are dropped.
 */
package com.ralrovio.reply.central.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedStatusFlow(private val source: Flow<ConnectAccountScreenModel.State>) : Flow<ConnectAccountStatus> {
    override suspend fun collect(collector: FlowCollector<ConnectAccountStatus>) {
        source.collect(MappedStatusCollector(collector))
    }
}
