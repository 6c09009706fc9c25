/*
 * Function object that passes each query string unchanged to the held screen model's
 * onEmailQueueSearchChanged.
 */
package com.ralrovio.reply.central.dashboard

internal class EmailQueueSearchChangedFunction(private val receiver: ReplyCentralDashboardScreenModel) :
    (String) -> Unit {
    override fun invoke(query: String) {
        receiver.onEmailQueueSearchChanged(query)
    }
}
