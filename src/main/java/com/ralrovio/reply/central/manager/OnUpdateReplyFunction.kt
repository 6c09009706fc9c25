/*
 * Forwards each reply text unchanged to the screen model's onUpdateReply as a (String) -> Unit
 * value.
 */
package com.ralrovio.reply.central.manager

internal class OnUpdateReplyFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function1<String, Unit> {
    override fun invoke(text: String) = screenModel.onUpdateReply(text)
}
