/*
 * Wraps the receiver's onSelectMethod as a function taking a TeachAiScreen.ReplyMethod; the
 * signature string writes the nested type with a dollar sign, its JVM binary name.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.ralrovio.reply.central.teach

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnSelectMethodRef(
  receiver: Any?,
) : FunctionReferenceImpl(
  1,
  receiver,
  TeachAiScreenModel::class.java,
  "onSelectMethod",
  "onSelectMethod(Lcom/ralrovio/reply/central/teach/TeachAiScreen\$ReplyMethod;)V",
  0,
),
  (TeachAiScreen.ReplyMethod) -> Unit {
  override fun invoke(method: TeachAiScreen.ReplyMethod) {
    (receiver as TeachAiScreenModel).onSelectMethod(method)
  }
}
