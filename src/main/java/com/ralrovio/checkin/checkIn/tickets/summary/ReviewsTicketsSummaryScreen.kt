/*
 * Shows one check-in ticket as a scrolling list of label/value rows, read straight from the ticket
 * passed in with no loading step. The back button pops this screen off the surrounding Voyager
 * navigator. The private TicketField row puts each label in a fixed-width column and turns missing
 * or blank values into a dash.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.base.customFormat
import com.ralrovio.checkin.base.util.Roboto

/** The check-in ticket a review or a review-request recipient points at; back pops it. */
class ReviewsTicketsSummaryScreen(val params: CheckInTicket) : Screen {
    /**
     * The key is unique per instance, so two summary screens for the same ticket are still
     * distinct entries on the navigator stack.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // Throws if this screen is shown outside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // Scroll comes after padding in the chain, so the 24 dp padding stays fixed around the
        // scrolling content.
        Column(
            modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navigator.pop() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color(0xFF434343))
                }
                Text(
                    text = "Ticket summary",
                    fontFamily = Roboto.bold,
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    color = Color(0xFF434343)
                )
            }
            // Every field is passed as a String?, so TicketField is the one place that decides how
            // empty values look.
            TicketField("Ticket", params.uuid)
            // A null createdAt skips formatting and reaches TicketField as null, so it shows as a
            // dash.
            TicketField("Created", params.createdAt?.customFormat("MM/dd/yyyy - hh:mm a"))
            TicketField("Customer", params.customerName)
            TicketField("Email", params.customerEmail)
            TicketField("Phone", params.customerPhone)
            // Services and devices are shown one per line. An empty list joins to an empty string,
            // which TicketField shows as a dash.
            TicketField("Services", params.services.joinToString("\n"))
            TicketField("Devices", params.devices.joinToString("\n"))
            TicketField("Notes", params.notes)
        }
    }
}

/**
 * The label column is a fixed 140 dp wide, so every value starts at the same horizontal position.
 */
@Composable
private fun TicketField(label: String, value: String?) {
    Row {
        Text(
            text = label,
            modifier = Modifier.width(140.dp),
            fontFamily = Roboto.medium,
            fontSize = 16.sp,
            color = Color(0xFF7A7A7A)
        )
        // takeIf turns blank text such as "  " into null, so it shows the same dash as a missing
        // value.
        Text(
            text = value?.takeIf { it.isNotBlank() } ?: "-",
            fontFamily = Roboto.regular,
            fontSize = 16.sp,
            color = Color(0xFF434343)
        )
    }
}
