/*
 * Supplies the reply-central repository to composables through composition, not parameters.
 */
package com.ralrovio.reply.central

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository

/**
 * Reads without a provider fail with "Not Provided".
 */
val LocalReplyCentralRepository: ProvidableCompositionLocal<ReplyCentralRepository> =
    staticCompositionLocalOf<ReplyCentralRepository> { error("Not Provided") }
