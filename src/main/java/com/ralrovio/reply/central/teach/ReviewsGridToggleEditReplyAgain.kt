/*
 * Does the same steps as ReviewsGridToggleEditReply: it resets the draft to review.reply and then
 * inverts editingReplyState, so leaving edit mode here also drops unsaved text.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.MutableState

private class ReviewsGridToggleEditReplyAgain(
  private val review: TeachAiScreenModel.Review,
  private val editedReplyState: MutableState<String>,
  private val editingReplyState: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    editedReplyState.value = review.reply
    editingReplyState.value = !editingReplyState.value
  }
}
