/*
 * Wraps a Review and provides a pointer-input body, as an extension on PointerInputScope, that
 * keeps reading pointer events while the review is inactive.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.ui.input.pointer.PointerInputScope
import com.ralrovio.checkin.model.replycentral.Review

/**
 * The review is read once, when invoke runs, so a later change to its active flag does not stop a
 * loop that has already started.
 */
internal class InactiveReviewPointerInput(
    private val review: Review
) {
    suspend fun PointerInputScope.invoke() {
        // When the review is active this returns at once, so no pointer handling is set up.
        if (!review.active) {
            // Keeps listening to pointer events for as long as the review is inactive
            awaitPointerEventScope {
                // This loop never exits on its own and ends only when the enclosing coroutine is
                // cancelled.
                while (true) {
                    // Suspends until the next pointer event. The event is read here but never
                    // consumed.
                    awaitPointerEvent()
                }
            }
        }
    }
}
