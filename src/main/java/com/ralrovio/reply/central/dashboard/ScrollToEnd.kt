/*
 * Animates the held ScrollState to its maxValue, which is the end of the content; invoke suspends,
 * so it must run in a coroutine.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToEnd(
    private val scrollState: ScrollState
) {
    suspend fun CoroutineScope.invoke() {
        scrollState.animateScrollTo(
            value = scrollState.maxValue,
        )
    }
}
