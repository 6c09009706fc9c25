/*
 * Wraps the receiver's onApproveNewReply as a (String, String) -> Unit value; the arity 2, name
 * and signature given to the superclass describe that method.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.ralrovio.reply.central.teach

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnApproveNewReplyRef(
  receiver: Any?,
) : FunctionReferenceImpl(
  2,
  receiver,
  TeachAiScreenModel::class.java,
  "onApproveNewReply",
  "onApproveNewReply(Ljava/lang/String;Ljava/lang/String;)V",
  0,
),
  (String, String) -> Unit {
  override fun invoke(id: String, newReply: String) {
    (receiver as TeachAiScreenModel).onApproveNewReply(id, newReply)
  }
}
