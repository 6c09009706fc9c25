/*
 * Draws a vertical accordion from a list of title/description items. Each item has its own open
 * flag kept in composition state. Clicking a row flips that flag, which both swaps the chevron and
 * drives an animated show or hide of the description. Dividers separate items but never follow the
 * last one.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.ToggleItem

/**
 * Accordion: one title row per item; clicking it shows or hides the item's description. Items
 * start open when [defaultState] is true. [chevronState] shows a chevron on each title row.
 */
@Composable
fun ToggleCard(
    data: List<ToggleItem>,
    isDividerVisible: Boolean = true,
    defaultState: Boolean = false,
    enterTransition: EnterTransition = expandVertically(),
    exitTransition: ExitTransition = shrinkVertically(),
    paddingValues: PaddingValues = PaddingValues(),
    chevronState: Boolean = true,
    titleTextStyle: TextStyle = TextStyle.Default,
    expandedDescriptionTextStyle: TextStyle = TextStyle.Default
) {
    Column(modifier = Modifier.fillMaxWidth().padding(paddingValues)) {
        // Flags are tied to each position in this loop and keyed on the item there. If that item
        // changes to an unequal one, its flag restarts at defaultState; ToggleItem is a data
        // class, so equality means the same title and description. A later change to defaultState
        // doesn't touch flags that are already remembered.
        data.forEachIndexed { index, item ->
            var expanded by remember(item) { mutableStateOf(defaultState) }
            // The whole row is the click target. padding comes after clickable, so the clickable
            // area includes the 12 dp above and below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the title all the remaining width, which pushes the chevron to
                // the right edge.
                Text(text = item.title, style = titleTextStyle, modifier = Modifier.weight(1f))
                // With chevronState false the row is still clickable; only the icon is left out.
                if (chevronState) {
                    Icon(
                        if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = Color(0xFF434343)
                    )
                }
            }
            // The description stays composed only while it is visible or still animating out,
            // using the given enter and exit transitions.
            AnimatedVisibility(visible = expanded, enter = enterTransition, exit = exitTransition) {
                Text(
                    text = item.description,
                    style = expandedDescriptionTextStyle,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
            }
            // Dividers go only between items: with three items, indices 0 and 1 get one and index
            // 2 (lastIndex) does not.
            if (isDividerVisible && index < data.lastIndex) {
                Divider(color = Color(0xFFE0E0E0))
            }
        }
    }
}
