/*
 * A LazyColumn over the given items with a VerticalScrollbar bound to the same list state, plus an
 * end-of-list callback for paging. Scroll position is turned into an at-end flag. An effect keyed
 * on that flag and on the list size fires the callback.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A lazy list with a scrollbar; [onReachEndOfList] runs when the last item comes into view. */
@Composable
fun <T> ListWithScrollBarComposable(
    list: List<T>,
    modifier: Modifier = Modifier,
    style: ScrollbarStyle = LocalScrollbarStyle.current,
    onReachEndOfList: () -> Unit = {},
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    val listState = rememberLazyListState()
    // Lets the running effect call the newest lambda without restarting when the caller passes a
    // new one.
    val onEnd by rememberUpdatedState(onReachEndOfList)
    // derivedStateOf makes readers react only when the flag flips, not on every scroll frame.
    val atEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            // True only when the last visible index is the last item. An empty list is never at
            // the end, so no load is asked for before any data exists.
            info.totalItemsCount > 0 && info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
        }
    }
    // Keying on list.size fires again when a page arrives and the new last item is already
    // visible. For example, 5 items all on screen call onEnd; if 5 more still fit, atEnd stays
    // true, but the size of 10 restarts the effect.
    LaunchedEffect(atEnd, list.size) {
        if (atEnd) onEnd()
    }
    Box(modifier = modifier) {
        // End padding equal to the scrollbar thickness keeps items from drawing under the bar.
        LazyColumn(modifier = Modifier.fillMaxSize().padding(end = style.thickness), state = listState) {
            itemsIndexed(list) { index, item -> itemContent(index, item) }
        }
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(listState),
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            style = style
        )
    }
}
