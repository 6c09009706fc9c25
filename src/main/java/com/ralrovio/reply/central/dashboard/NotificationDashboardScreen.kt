/*
 * Hosts the notification dashboard as a Voyager screen. It reads the store, organization and two
 * repositories from composition locals, builds one screen model from them and renders it. A
 * launched effect collects the model's one-shot events and turns each into a shown notification, a
 * push of the ticket summary screen, or a navigator pop.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.core.Organization
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.summary.ReviewsTicketsSummaryScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.reply.central.ReplyCentralScreen
import com.ralrovio.reply.central.LocalReplyCentralRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class NotificationDashboardScreen : Screen {
    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val checkinsRepository = LocalCheckInRepository.current
        val replyCentralRepository = LocalReplyCentralRepository.current
        val organization: Organization = LocalOrganization.currentOrThrow

        // rememberScreenModel creates the model once per screen key and keeps it across
        // recompositions, so later changes to these locals do not reach it.
        val screenModel = rememberScreenModel {
            NotificationDashboardScreenModel(store, organization, checkinsRepository, replyCentralRepository)
        }

        // Nullable: when no host is provided, notification events are dropped by the safe call
        // below.
        val notificationHostState = compositionLocalValue<NotificationHostState?>(ReplyCentralScreen.Notification)

        val navigator = LocalNavigator.currentOrThrow
        val goToSettings = LocalGoToSettings.currentOrThrow

        val pushAccountSettings = goToSettings.pushAccountSettings
        // Keyed on Unit, so collection starts once and is cancelled only when this content leaves
        // composition; collect suspends while the flow stays open.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach { event ->
                when (event) {
                    is NotificationDashboardScreenModel.Events.Notification -> {
                        notificationHostState?.showNotification(
                            event.title,
                            event.message,
                            event.type
                        )
                    }

                    is NotificationDashboardScreenModel.Events.TicketSummary -> navigator.push(
                        ReviewsTicketsSummaryScreen(
                            event.ticket
                        )
                    )

                    NotificationDashboardScreenModel.Events.Back -> navigator.pop()
                }
            }.collect()
        }

        NotificationDashboardComposable(screenModel, pushAccountSettings)
    }

    /**
     * uniqueScreenKey gives each instance its own key, so two dashboards on the stack keep
     * separate screen models.
     */
    override val key: String = uniqueScreenKey
}
