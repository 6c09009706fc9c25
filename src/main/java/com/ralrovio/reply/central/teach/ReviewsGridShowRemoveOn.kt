/*
 * Sets showRemoveState to true each time it is invoked with a pointer event;
 * ReviewsGridShowRemoveOff sets it back.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * The suppression covers scope and event, which invoke never reads.
 */
@Suppress("unused_parameter")
private class ReviewsGridShowRemoveOn(
  private val showRemoveState: MutableState<Boolean>,
) : (AwaitPointerEventScope, PointerEvent) -> Unit {
  override fun invoke(
    scope: AwaitPointerEventScope,
    event: PointerEvent,
  ) {
    showRemoveState.value = true
  }
}
