/*
 * Checks the ticket summary in two ways. The first test drives the dashboard model against a
 * server loaded from data files and checks the event emitted when a ticket is opened, for both a
 * known and an unknown ticket. The second composes the summary screen on top of another screen,
 * then checks the ticket fields it shows and that back returns to the screen below.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.reply.central.dashboard.ReplyCentralDashboardScreenModel
import com.ralrovio.reply.central.dashboard.ReplyCentralDashboardScreenModel.Events
import com.ralrovio.stubs.ReviewServerStandIn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TicketSummaryTest {

    @Test
    fun `opening a review's ticket on the store dashboard emits its summary, an unknown one an error`() = runBlocking {
        // Latency is zero, so server calls answer without delay.
        val server = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = 101, latencyMillis = 0)
        val model = ReplyCentralDashboardScreenModel(server.user, server.store.value, server, server)
        // Waits for the first state that holds reviews, and fails after ten seconds.
        val loaded = withTimeout(10_000) { model.state.first { it.reviews.isNotEmpty() } }
        // The !! operators fail the test at once if the chosen review carries no ticket or no
        // ticket uuid.
        val uuid = loaded.reviews.first { it.author == "Liam Smith" }.ticketInformation!!.ticketUuid!!

        suspend fun eventOf(ticketUuid: String): Events {
            // UNDISPATCHED runs the collector until it suspends inside first(), so it is already
            // waiting when onOpenTicket emits. With the default start on runBlocking's single
            // thread, it could begin collecting only after the emission.
            val event = async(start = CoroutineStart.UNDISPATCHED) { model.eventsFlow.first() }
            model.onOpenTicket(ticketUuid)
            return withTimeout(10_000) { event.await() }
        }

        val summary = eventOf(uuid) as Events.TicketSummary
        assertEquals(server.getTicketByUuid(uuid), summary.ticket)
        assertEquals("Liam Smith", summary.ticket.customerName)
        // An unknown uuid yields an ERROR notification instead of a summary.
        assertEquals(NotificationType.ERROR, (eventOf("tk-unknown") as Events.Notification).type)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the summary shows the ticket's customer and back returns to the screen that opened it`() = runComposeUiTest {
        val ticket = CheckInTicket(
            uuid = "tk-1", customerName = "Liam Smith", customerEmail = "liam@mail.test",
            services = listOf("Screen repair"), devices = listOf("iPhone 13"),
        )
        // Opener sits below the summary screen so that back has somewhere to go, and its
        // "dashboard" text proves the pop happened.
        setContent { Navigator(listOf(Opener, ReviewsTicketsSummaryScreen(params = ticket))) }

        onNodeWithText("Liam Smith").assertExists()
        onNodeWithText("liam@mail.test").assertExists()
        onNodeWithText("Screen repair").assertExists()
        onNodeWithText("iPhone 13").assertExists()
        onNodeWithContentDescription("Back").performClick()
        onNodeWithText("dashboard").assertExists()
    }

    private object Opener : Screen {
        @Composable
        override fun Content() = Text("dashboard")
    }
}
