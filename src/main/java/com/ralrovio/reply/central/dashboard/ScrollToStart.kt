/*
 * Animates the held ScrollState back to offset 0, the start of the content; invoke suspends, so it
 * must run in a coroutine.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToStart(
    private val scrollState: ScrollState
) {
    suspend fun CoroutineScope.invoke() {
        scrollState.animateScrollTo(
            value = 0,
        )
    }
}
