/*
 * Wraps the receiver's onGenerateReplies as a () -> Unit value; invoke casts the receiver to
 * TeachAiScreenModel and calls it with no arguments.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.ralrovio.reply.central.teach

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnGenerateRepliesRef(
  receiver: Any?,
) : FunctionReferenceImpl(
  0,
  receiver,
  TeachAiScreenModel::class.java,
  "onGenerateReplies",
  "onGenerateReplies()V",
  0,
),
  () -> Unit {
  override fun invoke() {
    (receiver as TeachAiScreenModel).onGenerateReplies()
  }
}
