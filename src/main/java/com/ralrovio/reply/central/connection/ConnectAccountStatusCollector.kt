/*
 * Reacts to status values: on SELECT_PAGE it loads the initial pages for the model's current
 * social media config store, which must be non-null, and ignores other values.
 */
package com.ralrovio.reply.central.connection

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectAccountStatusCollector(
    private val model: ConnectAccountScreenModel
) : FlowCollector<ConnectAccountStatus> {
    override suspend fun emit(value: ConnectAccountStatus) {
        if (value == ConnectAccountStatus.SELECT_PAGE) {
            model.getInitPages(model.state.value.socialMediaConfigStore!!)
        }
    }
}
