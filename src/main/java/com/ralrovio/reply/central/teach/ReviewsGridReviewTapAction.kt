/*
 * Handles a tap on a review: it saves an edit in progress when allowed, and otherwise selects the
 * review.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.MutableState

private class ReviewsGridReviewTapAction(
  private val enabled: Boolean,
  private val onApproveNewReply: (String, String) -> Unit,
  private val review: TeachAiScreenModel.Review,
  private val onSelectReview: (String) -> Unit,
  private val editingReplyState: MutableState<Boolean>,
  private val editedReplyState: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // When enabled is false, a tap always selects the review, even during an edit.
    if (enabled && editingReplyState.value) {
      onApproveNewReply(review.id, editedReplyState.value)
      // Clearing the flag after saving leaves edit mode.
      editingReplyState.value = false
    } else {
      onSelectReview(review.id)
    }
  }
}
