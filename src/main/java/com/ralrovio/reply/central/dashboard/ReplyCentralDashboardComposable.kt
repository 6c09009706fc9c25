/*
 * Builds the reviews dashboard from the screen model's state flow: a skeleton while loading, then
 * a header, the filter toolbar, the review list beside the chat box, and a set of popups. Every
 * user action goes back to the model as a method reference. The model updates its state, and the
 * next emission redraws the screen, so no state is kept here. The popups are always composed and
 * are shown or hidden by flags in that state.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.reply.central.components.GoogleRequestPopup
import com.ralrovio.reply.central.components.NoResultsComposable
import com.ralrovio.reply.central.components.ReviewSkeletonComposable
import dev.icerock.moko.resources.compose.stringResource

/**
 * The store's reviews dashboard: header, filters toolbar, review list and chat box, plus the
 * popups driven by the model's flags.
 */
@Composable
fun ReplyCentralDashboardComposable(screenModel: ReplyCentralDashboardScreenModel) {
    // Each new state the model emits recomposes the screen from that snapshot.
    val ui by screenModel.state.collectAsState()
    // While loading, only the skeleton is drawn. The early return also skips every popup below, so
    // none can show until loading ends.
    if (ui.loading) {
        ReviewSkeletonComposable()
        return
    }
    // Two padded sections: the header row, then a column holding the toolbar and, after a 20 dp
    // gap, the list and chat box side by side.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 50.dp, top = 44.dp, end = 36.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = stringResource(AR.strings.reviews_dashboard_title),
                    color = Color(0xFF434343),
                    fontSize = 21.sp,
                    fontFamily = Roboto.bold,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The Google logo marks a connected account. The subtitle falls back to the
                    // store name when no Google name is known.
                    if (ui.googleConnected) {
                        Image(bitmap = imageResource("images/google.png"), contentDescription = null, modifier = Modifier.size(16.dp))
                    }
                    Text(text = ui.googleName ?: ui.store.name, color = Color(0xFF7A7A7A), fontSize = 14.sp, fontFamily = Roboto.regular)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The connect button is offered only while no Google account is connected, so the
                // header shows either the logo or this button.
                if (!ui.googleConnected) {
                    TableButton(
                        onClick = screenModel::onConnectGoogleAccount,
                        text = stringResource(AR.strings.connect_my_google_account),
                        icon = "images/google.png",
                    )
                }
                // Calls onOpenEmailQueue; the queue popup further down is shown while
                // emailQueueOpen is set.
                TableButton(
                    onClick = screenModel::onOpenEmailQueue,
                    text = stringResource(AR.strings.review_requests),
                    icon = "icons/email-icon.svg",
                )
                DashboardUserMenu()
            }
        }
        Column(modifier = Modifier.fillMaxSize().padding(start = 50.dp, top = 20.dp, end = 36.dp, bottom = 30.dp)) {
            // The toolbar's store name falls back to a dash until a review page is loaded. Filter
            // and stars changes go straight to the model.
            ToolbarRow(
                onSelectReviewType = screenModel::setReviewFilter,
                selectedReviewTypesFilter = ui.reviewTypesFilter,
                selectedStarsFilter = ui.starsFilter,
                onSelectStarsFilter = screenModel::setSelectedStars,
                storeName = ui.reviewPage?.name ?: "-",
                onOpenAnalyticsModal = screenModel::onOpenReport,
                openSettingsModal = screenModel::openConfig,
                customBehaviourType = ui.organizationConfig?.customBehaviourType,
            )
            Spacer(Modifier.height(20.dp))
            // Top-aligned so both panes start at the same height. The list has a fixed width and
            // the chat box fills the remaining width.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // No close callback is passed, so ChatColumn's default no-op applies and clicking
                // the selected card leaves it selected.
                ChatColumn(
                    reviews = ui.reviews,
                    selectedReview = ui.selectedReview,
                    onOpenReview = screenModel::onClickReview,
                    onFetchMoreReviews = screenModel::onFetchMoreReviews,
                )
                Spacer(Modifier.width(15.dp))
                // The caller always enables Send here, so the chat box's own checks decide it. No
                // refresh callback is passed, so no Refresh button appears.
                ChatBox(
                    loadingAiReply = ui.loadingAiReply,
                    editingReply = ui.editingReply,
                    replyInEditionText = ui.textReply,
                    selectedReview = ui.selectedReview,
                    btnSendEnabled = true,
                    onSendReply = screenModel::onClickUpdateReview,
                    onEditReply = screenModel::onUpdateReview,
                    onGenerateAiReply = screenModel::improveWithAi,
                    onDiscard = screenModel::onCancelUpdate,
                    onTextReplyChanged = screenModel::onUpdateReply,
                    onOpenTicket = screenModel::onOpenTicket,
                )
            }
        }
    }
    // The save needs a loaded review config, so the popup opens only with one.
    ConfigStore(
        ui.reviewConfigStore?.requireAuthorization != true,
        screenModel::closeConfig,
        screenModel::updateConfigStore,
        ui.configModalOpen && ui.reviewConfigStore != null,
    )
    // Shown while reviewsStatsOpen is set. The model supplies the analytics and the selected date
    // and receives date changes.
    ReviewsStats(
        ui.reviewsStatsOpen,
        screenModel::onCloseReport,
        ui.reviewAnalytics,
        ui.analyticsDateSelected,
        screenModel::onAnalyticsDateChange,
    )
    // Both Google popups dismiss through the same model method. This one also forwards the
    // connection request to the model.
    GoogleRequestPopup(
        show = ui.googleRequestPopup,
        onDismiss = screenModel::onDismissGooglePopups,
        onRequest = screenModel::onRequestGoogleConnection,
    )
    GoogleRequestedPopup(show = ui.googleRequestedPopup, onDismiss = screenModel::onDismissGooglePopups)
    // A fixed 600 by 500 dp popup. Its dismiss and search handlers are both built from the screen
    // model.
    PopupUI(show = ui.emailQueueOpen, onDismiss = CloseEmailQueueFunction(screenModel), width = 600.dp, height = 500.dp) {
        Column(modifier = Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(text = stringResource(AR.strings.email_queue), color = Color(0xFF434343), fontSize = 21.sp, fontFamily = Roboto.bold)
            // The field's value comes back from the model's state, so typed text appears only
            // after the model stores it.
            OutlinedTextField(
                value = ui.emailQueueSearch,
                onValueChange = EmailQueueSearchChangedFunction(screenModel),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(AR.strings.search)) },
            )
            // Filtered on every recomposition, case-insensitively, on name or email. A search such
            // as "ex" keeps any entry whose name or email contains it in any case, and an empty
            // search keeps every entry.
            val queue = ui.emailQueue.filter {
                it.name.contains(ui.emailQueueSearch, ignoreCase = true) || it.email.contains(ui.emailQueueSearch, ignoreCase = true)
            }
            // An empty queue and a search with no match both show the no-results view.
            if (queue.isEmpty()) {
                NoResultsComposable()
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(queue) { item ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Column {
                                Text(text = item.name, fontSize = 14.sp, fontFamily = Roboto.medium, color = Color(0xFF434343))
                                Text(text = item.email, fontSize = 13.sp, fontFamily = Roboto.regular, color = Color(0xFF7A7A7A))
                            }
                            // Uses the same system-time-zone date formatting as the review cards.
                            Text(text = item.date.formatDate(), fontSize = 13.sp, fontFamily = Roboto.regular, color = Color(0xFF7A7A7A))
                        }
                    }
                }
            }
        }
    }
}

/** Confirms that the Google connection request was sent. */
@Composable
private fun GoogleRequestedPopup(show: Boolean, onDismiss: () -> Unit) {
    // A fixed 480 by 320 dp popup. Its OK button calls the same onDismiss as closing the popup.
    PopupUI(show = show, onDismiss = onDismiss, width = 480.dp, height = 320.dp) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        ) {
            Image(bitmap = imageResource("images/google.png"), contentDescription = null, modifier = Modifier.size(64.dp))
            Text(
                text = stringResource(AR.strings.request_sent),
                color = Color(0xFF434343),
                fontSize = 21.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.bold,
            )
            Text(
                text = stringResource(AR.strings.google_request_sent_description),
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
            )
            TableButton(onClick = onDismiss, text = stringResource(AR.strings.ok), isPrimary = true, width = 120.dp)
        }
    }
}

/** The host's user menu, as the skeleton header shows it; the manager's header shows it too. */
@Composable
internal fun DashboardUserMenu() {
    // currentOrThrow fails during composition when a required local has no value. This menu must
    // therefore sit under a host that provides the user, store, organization, logout, settings
    // navigation, store count, app version and bug-report locals.
    val goToSettings = LocalGoToSettings.currentOrThrow
    // Terminal settings are linked only when the host enables them; otherwise null is passed. The
    // status-automation flag is read with plain current, so it is not required.
    UserMenu(
        currentUser = LocalUser.currentOrThrow,
        currentStore = LocalStore.currentOrThrow,
        currentOrganization = LocalOrganization.currentOrThrow,
        onLogout = LocalLogOut.currentOrThrow,
        goToChangeStore = goToSettings.pushChangeStore,
        goToAccountSettings = goToSettings.pushAccountSettings,
        goToStatusSettings = goToSettings.pushStatusSettings,
        goToPrintingSettings = goToSettings.pushPrintingSettings,
        menuWidth = Dp.Unspecified,
        menuHeight = Dp.Unspecified,
        goToTerminalSettings = if (LocalEnableTerminalSettings.current) goToSettings.pushTerminalSettings else null,
        totalStores = LocalTotalStores.currentOrThrow,
        appVersion = LocalAppVersion.currentOrThrow,
        showStatusAutomation = LocalShowStatusAutomation.current,
        onReportBug = LocalReportBug.currentOrThrow,
    )
}
