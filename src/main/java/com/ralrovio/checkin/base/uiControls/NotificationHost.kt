/*
 * Keeps a queue of short-lived notifications in observable state and renders it as stacked cards.
 * Callers add items through NotificationHostState, and NotificationHost reads the same list. The
 * host starts a timer for each item and removes the item when the timer ends or when its card is
 * clicked. Both paths go through dismiss. Because the list is snapshot state, each add or removal
 * recomposes the host.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.delay

/**
 * Notifications waiting to be shown by [NotificationHost]. showNotification returns at once;
 * each notification is dismissed after [durationMillis] or when clicked.
 */
class NotificationHostState(val durationMillis: Long = 4000L) {
    data class Item(val id: Long, val title: String, val message: String, val type: NotificationType)

    /**
     * This is a snapshot state list. NotificationHost iterates it during composition, so adding or
     * removing an item here redraws the stack.
     */
    val notifications = mutableStateListOf<Item>()
    /**
     * Grows by one per notification and is never reset, so ids stay unique within one state object
     * even after items are dismissed. The keys and dismiss both rely on that uniqueness.
     */
    private var nextId = 0L

    fun showNotification(title: String, message: String, type: NotificationType) {
        notifications.add(Item(nextId++, title, message, type))
    }

    /**
     * An unknown or already removed id matches nothing and leaves the list unchanged, so a timer
     * that ends after the card was clicked does no harm.
     */
    fun dismiss(id: Long) {
        notifications.removeAll { it.id == id }
    }
}

/**
 * Shows the notifications of [state] as a stack of cards, newest last. Place it over the screen
 * content, e.g. aligned to the top end of a Box.
 */
@Composable
fun NotificationHost(state: NotificationHostState, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.width(360.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // key(item.id) ties each card's composition, and its timer, to the item rather than to its
        // position. Dismissing an earlier card therefore does not restart the timers of later
        // cards.
        state.notifications.forEach { item ->
            key(item.id) {
                // The effect is cancelled when its item leaves composition, so a card dismissed by
                // a click does not keep its timer running.
                LaunchedEffect(item.id) {
                    delay(state.durationMillis)
                    state.dismiss(item.id)
                }
                // ERROR gets the first colour for the strip and the title; every other type gets
                // the second.
                val color = if (item.type == NotificationType.ERROR) Color(0xFFE5484D) else Color(0xFF30A46C)
                Card(
                    shape = RoundedCornerShape(8.dp),
                    elevation = 6.dp,
                    modifier = Modifier.clickable { state.dismiss(item.id) }
                ) {
                    // IntrinsicSize.Min gives the row the height of its text column. That lets the
                    // 6 dp strip with fillMaxHeight stretch to exactly the card's text height
                    // rather than to the whole screen.
                    Row(Modifier.height(IntrinsicSize.Min)) {
                        Box(Modifier.width(6.dp).fillMaxHeight().background(color))
                        Column(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(item.title, color = color, fontSize = 14.sp, fontWeight = FontWeight.W600)
                            Text(item.message, color = Color(0xFF434343), fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
