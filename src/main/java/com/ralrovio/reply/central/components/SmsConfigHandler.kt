/*
 * Wraps the model's handleSmsConfig as a Boolean callback that forwards each call.
 */
package com.ralrovio.reply.central.components

import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

internal class SmsConfigHandler(
    private val receiver: NotificationDashboardScreenModel
) : (Boolean) -> Unit by receiver::handleSmsConfig
