/*
 * Forwards each state's connectAccountStatus to the downstream collector and skips states whose
 * status is null.
 */
package com.ralrovio.reply.central.connection

import kotlinx.coroutines.flow.FlowCollector

internal class MappedStatusCollector(
    private val downstream: FlowCollector<ConnectAccountStatus>
) : FlowCollector<ConnectAccountScreenModel.State> {
    override suspend fun emit(value: ConnectAccountScreenModel.State) {
        value.connectAccountStatus?.let { downstream.emit(it) }
    }
}
