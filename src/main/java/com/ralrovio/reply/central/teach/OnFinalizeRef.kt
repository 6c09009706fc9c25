/*
 * Wraps the receiver's onFinalize as a () -> Unit value; invoke casts the receiver to
 * TeachAiScreenModel and calls it.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.ralrovio.reply.central.teach

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnFinalizeRef(
  receiver: Any?,
) : FunctionReferenceImpl(
  0,
  receiver,
  TeachAiScreenModel::class.java,
  "onFinalize",
  "onFinalize()V",
  0,
),
  () -> Unit {
  override fun invoke() {
    (receiver as TeachAiScreenModel).onFinalize()
  }
}
