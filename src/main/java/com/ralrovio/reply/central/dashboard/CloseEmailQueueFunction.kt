/*
 * Function object that forwards each invocation to the held screen model's onCloseEmailQueue.
 */
package com.ralrovio.reply.central.dashboard

internal class CloseEmailQueueFunction(private val receiver: ReplyCentralDashboardScreenModel) : () -> Unit {
    override fun invoke() {
        receiver.onCloseEmailQueue()
    }
}
