package com.ralrovio.reply.central.teach

class ReviewsGridItemContentType(
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // Out-of-range positions still throw here before null is returned.
    items[index]
    // Items carry no content type.
    return null
  }
}
