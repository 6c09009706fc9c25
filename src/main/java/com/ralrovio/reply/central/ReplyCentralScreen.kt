/*
 * Wraps a nested navigator together with its own notification host. It publishes the host's state
 * under the Notification key, so any screen inside can fetch it with
 * compositionLocalValue(Notification) and show messages at the top right.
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
import com.ralrovio.reply.central.dashboard.ReplyCentralDashboardScreen

/**
 * The module's entry for a store: its own notifications and a navigator starting at the reviews dashboard,
 * which sends a store that is not set up on to the connection screen.
 */
class ReplyCentralScreen : Screen {
    /**
     * The key is unique per instance, so each new entry screen is a distinct entry on the outer
     * navigator.
     */
    override val key = uniqueScreenKey

    /** Key under which the screens find this entry's [NotificationHostState]. */
    object Notification

    @Composable
    override fun Content() {
        // Remembered, so the provider and the host below share one state across recompositions.
        val notificationHostState = remember { NotificationHostState() }
        ProvideCompositionLocalValue(Notification, notificationHostState) {
            Box(Modifier.fillMaxSize()) {
                // This Navigator is nested inside the one from Main, so screens pushed from the
                // dashboard stack inside this entry and stay under its notification host.
                Navigator(ReplyCentralDashboardScreen())
                NotificationHost(notificationHostState, Modifier.align(Alignment.TopEnd).padding(16.dp))
            }
        }
    }
}
