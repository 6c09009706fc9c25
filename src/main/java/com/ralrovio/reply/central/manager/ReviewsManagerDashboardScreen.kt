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

class ReviewsManagerDashboardScreen : Screen {
    /**
     * Each instance gets its own key, so two dashboards on the stack never share a screen model.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val repository = LocalReplyCentralRepository.current
        // Built once per screen key and kept across recompositions, so store, user and repository
        // are captured only at first creation.
        val screenModel =
            rememberScreenModel {
                ReviewsManagerDashboardScreenModel(store, user, repository)
            }
        // Null when no host is provided, in which case notification events are dropped.
        val notificationState: NotificationHostState? =
            compositionLocalValue(ReviewManagerScreen.Notification)
        val navigator = LocalNavigator.currentOrThrow
        // Runs once when the screen enters composition and collects events until it leaves.
        // Cancelling the collection then stops navigation from a screen that is no longer shown.
        LaunchedEffect(Unit) {
            screenModel
                .eventsFlow
                .onEach { events ->
                    when (events) {
                        is ReviewsManagerDashboardScreenModel.Events.Notification ->
                            notificationState?.showNotification(
                                events.title,
                                events.message,
                                events.type,
                            )
                        is ReviewsManagerDashboardScreenModel.Events.ConnectAccount -> {
                            // Replace swaps out this dashboard, so back does not return to it.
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
                            navigator.push(ReviewsTicketsSummaryScreen(events.ticket))
                    }
                }.collect()
        }
        managerDashboardComposable(
            screenModel = screenModel,
        )
    }
}
