/*
 * Builds the manager-side root screen. One remembered NotificationHostState is published under two
 * composition-local keys: this screen's own Notification and ReplyCentralScreen.Notification. A
 * Box then stacks a Voyager Navigator, rooted at the dashboard, beneath a NotificationHost bound
 * to that same state. Every screen pushed on the navigator therefore posts to a single host,
 * whichever of the two keys it looks up.
 */
package com.ralrovio.reply.central

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import com.ralrovio.checkin.base.uiControls.NotificationHost
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.keyvalue.ProvideCompositionLocalValue
import com.ralrovio.reply.central.manager.ReviewsManagerDashboardScreen

/**
 * The module's entry for a manager: its own notifications and a navigator starting at the stores and reviews
 * dashboard of the organization.
 */
class ReviewManagerScreen : Screen {
    override val key = uniqueScreenKey

    /** Key under which the screens find this entry's [NotificationHostState]. */
    object Notification

    @Composable
    override fun Content() {
        // remember keeps a single instance across recompositions. Without it, each recomposition
        // would publish a fresh state, and the host and the screens could end up holding different
        // instances.
        val notificationHostState = remember { NotificationHostState() }
        // Screens shared with the store entry (review requests) read the store entry's key.
        ProvideCompositionLocalValue(Notification, notificationHostState) {
            ProvideCompositionLocalValue(ReplyCentralScreen.Notification, notificationHostState) {
                Box(Modifier.fillMaxSize()) {
                    Navigator(ReviewsManagerDashboardScreen())
                    // It is declared after the Navigator, so the Box draws it above whatever
                    // screen is current, in the top-end corner and inset by 16.dp.
                    NotificationHost(notificationHostState, Modifier.align(Alignment.TopEnd).padding(16.dp))
                }
            }
        }
    }
}
