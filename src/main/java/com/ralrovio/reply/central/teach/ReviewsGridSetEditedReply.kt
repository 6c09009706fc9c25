/*
 * Writes each text it receives into editedReplyState, replacing the earlier draft rather than
 * adding to it.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.MutableState

private class ReviewsGridSetEditedReply(
  private val editedReplyState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(text: String) {
    editedReplyState.value = text
  }
}
