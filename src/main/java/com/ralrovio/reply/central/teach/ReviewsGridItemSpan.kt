/*
 * Maps a grid index to the StaggeredGridItemSpan that span returns for that item; an out-of-range
 * index throws.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class ReviewsGridItemSpan(
  private val span: (Any?) -> StaggeredGridItemSpan,
  private val items: List<Any?>,
) : (Int) -> StaggeredGridItemSpan {
  override fun invoke(index: Int): StaggeredGridItemSpan =
    span.invoke(items[index])
}
