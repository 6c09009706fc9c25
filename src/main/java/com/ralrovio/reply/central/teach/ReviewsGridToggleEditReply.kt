/*
 * Flips edit mode for a review, first reloading the draft from review.reply, so each toggle throws
 * away unsaved edits.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.MutableState

private class ReviewsGridToggleEditReply(
  private val review: TeachAiScreenModel.Review,
  private val editedReplyState: MutableState<String>,
  private val editingReplyState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    editedReplyState.value = review.reply
    editingReplyState.value = !editingReplyState.value
  }
}
