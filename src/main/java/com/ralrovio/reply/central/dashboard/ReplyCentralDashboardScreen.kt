package com.ralrovio.reply.central.dashboard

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
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.ReplyCentralScreen
import com.ralrovio.reply.central.connection.ConnectAccountScreen
import com.ralrovio.checkin.checkIn.tickets.summary.ReviewsTicketsSummaryScreen
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class ReplyCentralDashboardScreen : cafe.adriel.voyager.core.screen.Screen {
    /**
     * uniqueScreenKey gives every instance its own key, so each new dashboard screen gets a fresh
     * screen model instead of reusing an earlier one.
     */
    override val key: cafe.adriel.voyager.core.screen.ScreenKey = uniqueScreenKey
    
    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val replyCentralRepository = LocalReplyCentralRepository.current
        val checkinsRepository = LocalCheckInRepository.current
        // Built once per screen key, so the user, store and repositories read on the first
        // composition stay in the model for its lifetime.
        val screenModel = rememberScreenModel {
            ReplyCentralDashboardScreenModel(
                user = user,
                store = store,
                repository = replyCentralRepository,
                checkinsRepository = checkinsRepository
            )
        }

        val notificationHostState = compositionLocalValue<NotificationHostState?>(ReplyCentralScreen.Notification)
        val navigator = LocalNavigator.currentOrThrow
        // Reacts to one-off events emitted by the screen model
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is ReplyCentralDashboardScreenModel.Events.Notification -> {
                        // With no notification host provided, the event is dropped without any
                        // error.
                        notificationHostState?.showNotification(it.title, it.message, it.type)
                    }
    
                    is ReplyCentralDashboardScreenModel.Events.ConnectAccount -> {
                        // Replace removes the dashboard from the back stack, so going back does
                        // not return here.
                        navigator.replace(ConnectAccountScreen())
                    }
                    is ReplyCentralDashboardScreenModel.Events.DashboardNotification -> {
                        navigator.replace(ConnectAccountScreen())
                    }
                    is ReplyCentralDashboardScreenModel.Events.NotificationDashboard -> {
                        // Push keeps the dashboard underneath, so going back returns to it.
                        navigator.push(NotificationDashboardScreen())
                    }
                    is ReplyCentralDashboardScreenModel.Events.TicketSummary -> {
                        navigator.push(ReviewsTicketsSummaryScreen(params = it.ticket))
                    }
                }
            }.collect()
        }
        
        ReplyCentralDashboardComposable(
            state = screenModel,
        )
    }
}
