/*
 * Stacks one card per item in a plain scrolling Column, ends with the footer, and overlays a
 * VerticalScrollbar driven by the same scroll state. Unlike a lazy list, every card is composed at
 * once, so long lists cost more to build.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.CardWithScrollbarItem

/**
 * A scrolling column of cards, one per item, drawn by [content], followed by [footer], with a
 * vertical scrollbar at the end. Unspecified width or height take what the parent allows.
 */
@Composable
fun CardUIWithScrollbar(
    width: Dp,
    height: Dp,
    items: List<CardWithScrollbarItem>,
    cornerRadius: Dp = 8.dp,
    elevation: Dp = 2.dp,
    startPadding: Dp = 0.dp,
    topPadding: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    scrollbarStyle: ScrollbarStyle = LocalScrollbarStyle.current,
    content: @Composable (CardWithScrollbarItem) -> Unit = { it.composable() },
    footer: @Composable () -> Unit = {}
) {
    val scrollState = rememberScrollState()
    // Start and top padding sit inside the given size, so they shrink the area for the cards
    // rather than growing the box.
    Box(modifier = Modifier.width(width).height(height).padding(start = startPadding, top = topPadding)) {
        // The end padding clears the scrollbar plus a 4.dp gap, and the 16.dp bottom padding
        // leaves room after the last child when scrolled to the end. spacedBy puts 16.dp between
        // cards, and before the footer when the footer emits something.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(end = scrollbarStyle.thickness + 4.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            items.forEach { item ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(cornerRadius),
                    elevation = elevation
                ) {
                    // contentPadding applies inside each card, around whatever content draws for
                    // that item.
                    Box(modifier = Modifier.padding(contentPadding)) {
                        content(item)
                    }
                }
            }
            footer()
        }
        // The bar uses scrollbarStyle, whose thickness also set the end padding above, so the bar
        // and its gap stay matched.
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(scrollState),
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            style = scrollbarStyle
        )
    }
}
