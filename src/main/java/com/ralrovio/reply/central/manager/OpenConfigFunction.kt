/*
 * Exposes the screen model's openConfig as a no-argument () -> Unit value.
 */
package com.ralrovio.reply.central.manager

internal class OpenConfigFunction(val screenModel: ReviewsManagerDashboardScreenModel): Function0<Unit> {
    override fun invoke() = screenModel.openConfig()
}
