/*
 * Wraps the model so that disposing a Compose DisposableEffect calls its desactivateListen method.
 */
package com.ralrovio.reply.central.connection

import androidx.compose.runtime.DisposableEffectResult

class DesactivateListenOnDispose(
    private val model: ConnectAccountScreenModel
) : DisposableEffectResult {
    override fun dispose() {
        model.desactivateListen()
    }
}
