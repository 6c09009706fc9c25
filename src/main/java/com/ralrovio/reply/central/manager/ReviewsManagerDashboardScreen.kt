/*
 * Shows the reviews manager dashboard: a screen model is built from the store, user and repository
 * taken from the composition, and the screen collects its event flow to show notifications or move
 * the navigator, while the drawing itself is handed to the model. A private row composable draws
 * one store with its last access time, styled differently when its id matches the selected store.
 */
package com.ralrovio.reply.central.manager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.tickets.summary.ReviewsTicketsSummaryScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.ReviewManagerScreen
import com.ralrovio.reply.central.connection.ConnectAccountScreen
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreen

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.review.StoreStoreReview
import com.ralrovio.checkin.base.customFormat
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto

class ReviewsManagerDashboardScreen : Screen {
    /**
     * uniqueScreenKey gives every instance its own key, so the navigator treats two dashboard
     * instances as distinct screens.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        // currentOrThrow throws when no value is provided, so this screen must sit inside
        // providers for LocalStore, LocalUser and LocalNavigator.
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val repository = LocalReplyCentralRepository.current
        // The factory runs only when the model is first created, so the store, user and repository
        // captured here stay fixed for that model even if the locals change later.
        val screenModel =
            rememberScreenModel {
                ReviewsManagerDashboardScreenModel(store, user, repository)
            }
        // The host may be absent; notification events are then dropped through the safe call below
        // rather than failing.
        val notificationState: NotificationHostState? =
            compositionLocalValue(ReviewManagerScreen.Notification)
        val navigator = LocalNavigator.currentOrThrow
        // Keyed on Unit, the collection starts once when the screen enters composition, survives
        // recompositions and is cancelled when the screen leaves.
        LaunchedEffect(Unit) {
            screenModel
                .eventsFlow
                .onEach { event ->
                    when (event) {
                        is ReviewsManagerDashboardScreenModel.Events.Notification ->
                            notificationState?.showNotification(
                                event.title,
                                event.message,
                                event.type,
                            )
                        is ReviewsManagerDashboardScreenModel.Events.ConnectAccount -> {
                            // replace swaps out the dashboard, so going back does not return to
                            // it, unlike the push calls below, which keep the dashboard
                            // underneath.
                            navigator.replace(ConnectAccountScreen())
                        }
                        is ReviewsManagerDashboardScreenModel.Events.DashboardNotification -> {
                            navigator.replace(ConnectAccountScreen())
                        }
                        is ReviewsManagerDashboardScreenModel.Events.NotificationDashboard ->
                            navigator.push(
                                NotificationDashboardScreen(),
                            )
                        is ReviewsManagerDashboardScreenModel.Events.TicketSummary ->
                            navigator.push(ReviewsTicketsSummaryScreen(event.ticket))
                    }
                }.collect()
        }
        // Everything visible on this screen comes from the model's own composable, so layout
        // changes belong there.
        screenModel.managerDashboardComposable(
        )
    }
}

@Composable
private fun StoreItemRow(
    store: StoreStoreReview,
    selectedStore: StoreReviewInfo? = null,
    onClick: (store: StoreStoreReview) -> Unit
) {
    var isHovered by remember { mutableStateOf(false) }

    // A null selection means no row is highlighted. For example, with store.store.id 5 and
    // selectedStore.id 5, the row gets a purple background at 0.7 alpha, 5dp rounded corners and
    // white bold text.
    val isSelected = selectedStore != null && store.store.id == selectedStore.id
    val backgroundColor = if (isSelected) {
        Color(0xFF626FF5).copy(alpha = 0.7f)
    } else {
        Color.White
    }

    // The background comes before padding, so the fill also covers the 8dp and 19dp padding.
    // Clickable also sits before padding, so the padded area responds to clicks too.
    val rowModifier = Modifier
        .fillMaxWidth()
        .background(
            color = backgroundColor,
            shape = RoundedCornerShape(if (isSelected) 5.dp else 0.dp)
        )
        .pointerHoverIcon(PointerIcon.Hand)
        .onPointerEvent(PointerEventType.Enter) {
            isHovered = true
        }
        .onPointerEvent(PointerEventType.Exit) {
            isHovered = false
        }
        .clickable { onClick(store) }
        .padding(horizontal = 8.dp, vertical = 19.dp)

    // SpaceBetween pushes the name to the start and the access time to the end of the full-width
    // row.
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = store.store.name,
            color = if (isSelected) Color(0xFFFFFFFF) else Color(0xFF434343),
            fontSize = 14.sp,
            fontFamily = if (isSelected) Roboto.bold else Roboto.regular,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.W400,
            textAlign = TextAlign.Left,
            lineHeight = 16.41.sp
        )
        // lastAccess is nullable. A null value shows "-", and any other value is formatted with
        // the pattern "MM/dd/yyyy - hh:mm a", which is a 12-hour clock with an AM/PM marker.
        Text(
            text = store.storeReviewConfig.lastAccess
                ?.customFormat("MM/dd/yyyy - hh:mm a")
                ?: "-",
            color = if (isSelected) Color(0xFFFFFFFF) else Color(0xFF434343),
            fontSize = 14.sp,
            fontFamily = if (isSelected) Roboto.bold else Roboto.regular,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.W400,
            textAlign = TextAlign.Left,
            lineHeight = 16.41.sp
        )
    }
}
