/*
 * Runs the module as its own desktop window. One server object supplies the user, store,
 * organization and both repositories, and all of them reach the screens through composition
 * locals. The settings, log-out and bug-report actions only show a notification naming the entry
 * they stand for. The window opens a Voyager navigator at the manager or store entry screen, with
 * a notification host drawn over it at the bottom left.
 */
package com.ralrovio.reply.central

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.core.AccountType
import com.ralrovio.checkin.base.GoToSettings
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.uiControls.NotificationHost
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.stubs.ReviewServerStandIn
import java.io.File

/**
 * Starts the module on its own: signs in through the review server stand-in (user from -Dreplycentral.user, store from
 * -Dreplycentral.store, data from -Dreplycentral.data) and opens the entry screen for that user.
 */
fun main() {
    // The CSV template download reads this folder; a packaged desktop app sets it.
    if (System.getProperty("compose.application.resources.dir") == null) {
        // Set only when absent, so a value already given on the command line wins. The path is
        // resolved against the working directory, so the program must start in the project folder
        // for it to find the resources. Resources.temp reads this property only once, so it must
        // be set before anything touches Resources.
        System.setProperty("compose.application.resources.dir", File("src/main/resources").absolutePath)
    }
    // Created outside application, so one server serves the whole run and is not rebuilt on
    // recomposition.
    val server = ReviewServerStandIn()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Reply Central", state = rememberWindowState(width = 1440.dp, height = 900.dp)) {
            // Collected as state, so a store change on the server recomposes the window and
            // provides the new LocalStore to every screen.
            val store by server.store.collectAsState()
            // Remembered, so notifications posted by the hostScreen actions survive recomposition.
            val hostNotifications = remember { NotificationHostState() }
            // The host program's own screens are not part of this module: each entry only says what it would open.
            val hostScreen = { entry: String ->
                { hostNotifications.showNotification(entry, "Opens in the host program, outside Reply Central", NotificationType.SUCCESS) }
            }
            // Remembered, so screens keep the same GoToSettings across recompositions. hostScreen
            // is called once per entry, giving each action its own label.
            val goToSettings = remember {
                GoToSettings(hostScreen("Change store"), hostScreen("Account settings"), hostScreen("Status settings"),
                    hostScreen("Printing settings"), hostScreen("Terminal settings"))
            }
            // remember has no key, so the entry screen is chosen once for the window's life:
            // MANAGER accounts start at ReviewManagerScreen and all other account types at
            // ReplyCentralScreen.
            val entry = remember { if (server.user.accountType == AccountType.MANAGER) ReviewManagerScreen() else ReplyCentralScreen() }
            MaterialTheme {
                // The same server is provided for both repository locals, so it has to implement
                // both interfaces.
                CompositionLocalProvider(
                    LocalUser provides server.user,
                    LocalStore provides store,
                    LocalOrganization provides server.organization,
                    LocalReplyCentralRepository provides server,
                    LocalCheckInRepository provides server,
                    LocalGoToSettings provides goToSettings,
                    LocalLogOut provides hostScreen("Log out"),
                    LocalReportBug provides hostScreen("Report a problem"),
                    LocalAppVersion provides "1.0.0",
                    LocalTotalStores provides server.totalStores,
                ) {
                    // Box stacks the notification host after the navigator, so it draws on top of
                    // whichever screen is showing.
                    Box(Modifier.fillMaxSize()) {
                        Navigator(entry)
                        // Placed at the bottom left, which keeps these messages apart from the
                        // store entry's own host at the top right.
                        NotificationHost(hostNotifications, Modifier.align(Alignment.BottomStart).padding(16.dp))
                    }
                }
            }
        }
    }
}
