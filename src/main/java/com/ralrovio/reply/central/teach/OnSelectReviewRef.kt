/*
 * Wraps the receiver's onSelectReview as a (String) -> Unit value with arity 1; invoke passes the
 * id on to the receiver cast to TeachAiScreenModel.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.ralrovio.reply.central.teach

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnSelectReviewRef(
  receiver: Any?,
) : FunctionReferenceImpl(
  1,
  receiver,
  TeachAiScreenModel::class.java,
  "onSelectReview",
  "onSelectReview(Ljava/lang/String;)V",
  0,
),
  (String) -> Unit {
  override fun invoke(id: String) {
    (receiver as TeachAiScreenModel).onSelectReview(id)
  }
}
