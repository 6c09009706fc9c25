/*
 * The review-requests screen collects the model's state and draws a header row, with a back arrow
 * and one label per tab, above the active tab's body. The import and upload popups and two Swing
 * file choosers are driven by flags in the state. The flow runs one way: UI events call model
 * methods for tabs, filters, search, paging, file drops and submitting, and the model's new state
 * redraws the screen. The recipients tab builds its origin chips from the organization's behaviour
 * type, asks for more rows at the end of the list, and opens tickets from their rows. A file
 * chooser opens when a button sets its flag; the effect reports the user's pick and then clears
 * the flag.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.awtTransferable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.ListWithScrollBarComposable
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.customFormat
import com.ralrovio.checkin.base.uiControls.AcDropDownList
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.replycentral.NotificationReviewRecipient
import com.ralrovio.checkin.model.replycentral.NotificationTab
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.reply.central.components.EmailSmsReviewComposable
import com.ralrovio.reply.central.components.LandingPageReviewComposable
import com.ralrovio.reply.central.components.NoResultsComposable
import com.ralrovio.reply.central.components.ReviewFAQ
import dev.icerock.moko.resources.compose.stringResource
import java.awt.datatransfer.DataFlavor
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.DateTimeUnit

/**
 * Review requests: the recipients dashboard with its filters and CSV import, and the two settings
 * tabs (e-mail and SMS, landing page).
 */
@Composable
fun NotificationDashboardComposable(screenModel: NotificationDashboardScreenModel, pushAccountSettings: () -> Unit) {
    val state by screenModel.state.collectAsState()
    // Until the organization config loads, the screen behaves as DEFAULT. That means the non-CPR
    // origin chips are shown.
    val behaviourType = state.reviewOrganizationConfig?.customBehaviourType ?: ReviewBehaviourType.DEFAULT
    // The handler is remembered per model, so recomposition does not create a new one.
    val onTab = remember(screenModel) { HandleTabAction(screenModel) }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF8F8FF))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, "back", tint = Color(0xFF434343),
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable { screenModel.onBack() }
            )
            Text(stringResource(AR.strings.review_requests), color = Color(0xFF434343), fontSize = 20.sp, fontFamily = Roboto.medium)
            // Tabs appear in the enum's declaration order. The label when below is an expression
            // and must cover every entry, so adding a tab needs a label here and a body below.
            NotificationTab.entries.forEach { tab ->
                val selected = tab == state.tab
                Text(
                    text = stringResource(
                        when (tab) {
                            NotificationTab.DASHBOARD -> AR.strings.tab_dashboard
                            NotificationTab.EMAIL_SMS -> AR.strings.tab_email_sms
                            NotificationTab.LANDING_PAGE -> AR.strings.tab_landing_page
                        }
                    ),
                    color = if (selected) Color(0xFF626FF5) else Color(0xFF777777),
                    fontSize = 16.sp,
                    fontWeight = if (selected) FontWeight.W500 else FontWeight.W400,
                    fontFamily = Roboto.regular,
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable { onTab(tab) }.padding(6.dp)
                )
            }
        }

        Box(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            when (state.tab) {
                NotificationTab.DASHBOARD -> RecipientsDashboard(screenModel, state, behaviourType)
                // Both settings tabs read their configs with !!, so they wait until these are loaded.
                NotificationTab.EMAIL_SMS ->
                    if (state.reviewConfigNotifications?.let { it.smsConfig != null && it.emailConfig != null } == true) {
                        // The e-mail and SMS settings are an extension on the model, drawn only
                        // when both configs are present.
                        screenModel.EmailSmsReviewComposable(behaviourType, pushAccountSettings)
                    }
                NotificationTab.LANDING_PAGE ->
                    if (state.reviewConfigNotifications?.websiteConfig != null) {
                        screenModel.LandingPageReviewComposable(behaviourType)
                    }
            }
        }
    }

    // Both popups are always composed. Each decides from its own state flags whether to show.
    ImportContactsModal(screenModel, state)
    UploadCsvModal(state)

    // The effect is keyed on Unit and starts when this branch enters composition. Clearing the
    // flag at the end removes the branch, so the next time the flag is set a fresh effect starts
    // and opens the chooser again.
    if (state.showDownloadDialog) {
        LaunchedEffect(Unit) {
            // Only folders can be chosen, and the folder's absolute path goes to
            // onDownloadCsvTemplate. If the user cancels, the download call is skipped, but the
            // flag is still cleared.
            val chooser = JFileChooser().apply { fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
            if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                screenModel.onDownloadCsvTemplate(chooser.selectedFile.absolutePath)
            }
            screenModel.handleDownloadDialog(false)
        }
    }
    if (state.showImportDialog) {
        LaunchedEffect(Unit) {
            // The filter lists only files with the csv extension. The chosen path goes through
            // onFileDropped, the same call the drop area uses.
            val chooser = JFileChooser().apply { fileFilter = FileNameExtensionFilter("CSV", "csv") }
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                screenModel.onFileDropped(chooser.selectedFile.absolutePath)
            }
            screenModel.handleImportDialog(false)
        }
    }
}

@Composable
private fun RecipientsDashboard(
    screenModel: NotificationDashboardScreenModel,
    state: NotificationDashboardScreenModel.State,
    behaviourType: ReviewBehaviourType
) {
    // The origins this organization can filter by; an empty selection means all of them.
    val origins = if (behaviourType == ReviewBehaviourType.CPR) {
        // CPR organizations filter between CPR tickets and client uploads; all others filter
        // between client uploads and check-in tickets.
        listOf(ReviewRecipientOriginLocationTypes.CPR_TICKET, ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD)
    } else {
        listOf(ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD, ReviewRecipientOriginLocationTypes.CHECKIN_TICKET)
    }
    // A reset also clears the text kept inside the search bar. The count is saved like that text,
    // so both come back together after a ticket.
    var resets by rememberSaveable { mutableStateOf(0) }
    val onReset = remember(screenModel) { ResetFiltersAction(screenModel) }

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The selected label comes from the current date filter's enum name. Every
            // SearchFilters entry except CUSTOM is offered. Both the label and the options pass
            // through enumLabel, and a choice is turned into a concrete range by dateFilterOf
            // before it reaches the model.
            AcDropDownList(
                state.dateSelectedState.id.name,
                "",
                40.dp,
                200.dp,
                0.dp,
                RoundedCornerShape(8.dp),
                SearchFilters.entries.filter { it != SearchFilters.CUSTOM },
                borderWidth = 1.dp,
                borderColor = Color(0xFFE0E0E0),
                selectedContent = { Text(enumLabel(it), fontSize = 14.sp, lineHeight = 14.sp) },
                optionItems = { _, text -> Text(enumLabel(text), fontSize = 14.sp, modifier = Modifier.padding(10.dp)) },
                onCallback = { screenModel.onDateFilter(dateFilterOf(it)) }
            )
            origins.forEach { origin ->
                val selected = state.originTypes.isEmpty() || origin in state.originTypes
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = if (selected) Color(0xFFF0F1FF) else Color.White,
                    border = BorderStroke(1.dp, if (selected) Color(0xFF626FF5) else Color(0xFFE0E0E0)),
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable {
                        // The empty set is first expanded to all origins so that toggling works
                        // the same way from "all". For example, in a CPR organization with nothing
                        // selected, clicking CPR_TICKET gives [CPR_TICKET, CLIENT_UPLOAD] minus
                        // CPR_TICKET, so the model receives ["CLIENT_UPLOAD"]. Turning off the
                        // last selected chip sends an empty list, which again shows every chip as
                        // selected.
                        val current = state.originTypes.ifEmpty { origins }
                        screenModel.onStatusFilter((if (selected) current - origin else current + origin).map { it.name })
                    }
                ) {
                    Text(enumLabel(origin.name), fontSize = 14.sp, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
                }
            }
            // When resets changes, the key drops the old search bar and builds a new one, which
            // discards any text typed inside it.
            key(resets) {
                SearchBarComposable(40.dp, stringResource(AR.strings.search_recipients), 320.dp, {}, SearchAction(screenModel))
            }
            // The counter goes up before the model's filters are reset, so the search bar is
            // rebuilt in the same recomposition.
            TableButton({ resets++; onReset() }, stringResource(AR.strings.reset_filters))
            Spacer(modifier = Modifier.weight(1f))
            // The weighted spacer takes the remaining width, which pushes the import button to the
            // right end.
            TableButton({ screenModel.handleImportModal(true) }, stringResource(AR.strings.import_contacts), isPrimary = true)
        }

        when {
            // The checks run in order: loading, then the FAQ, then the empty state, and only then
            // the table. The FAQ therefore replaces the table even when there are recipients.
            state.loading -> LoadingComposableUI()
            state.showFaq -> ReviewFAQ(behaviourType)
            state.notificationsReviews.isEmpty() -> NoResultsComposable()
            else -> Surface(shape = RoundedCornerShape(8.dp), color = Color.White, modifier = Modifier.fillMaxSize()) {
                Column {
                    Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        // The header uses the same widths and text sizes as the rows, which keeps
                        // the cells lined up under their titles.
                        state.dashboardColumns.forEach { column ->
                            Text(column.title, modifier = Modifier.width(column.width), fontSize = column.textSize,
                                fontWeight = FontWeight.W500, color = Color(0xFF777777))
                        }
                    }
                    // Scrolling to the end asks for the next page; the model stops once a page is short.
                    ListWithScrollBarComposable(
                        state.notificationsReviews,
                        modifier = Modifier.fillMaxSize(),
                        onReachEndOfList = { screenModel.onFetchMoreReviews() }
                    ) { _, recipient -> RecipientRow(recipient, state, RedirectTicketAction(recipient, screenModel)) }
                }
            }
        }
    }
}

// One recipient in the dashboard's five columns; a ticket row opens its ticket.
@Composable
private fun RecipientRow(recipient: NotificationReviewRecipient, state: NotificationDashboardScreenModel.State, onClick: () -> Unit) {
    // The cells must follow the order of dashboardColumns, because zip pairs them by position and
    // drops anything past the shorter list. A missing value shows as "-". The date uses a 12-hour
    // clock with an AM/PM marker.
    val cells = listOf(
        recipient.name,
        recipient.email ?: "-",
        recipient.phone ?: "-",
        recipient.additionalInfo ?: "-",
        recipient.createdAt?.customFormat("MM/dd/yyyy - hh:mm a") ?: "-",
    )
    val isTicket = recipient is NotificationReviewRecipient.Ticket
    // Only ticket rows get the hand cursor and the click handler; the other rows do nothing when
    // clicked.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (isTicket) Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The first column of a ticket row is drawn in the accent color to mark it as a link.
        // Since zip yields nothing when there are no columns, first() is only reached when the
        // list has at least one column.
        state.dashboardColumns.zip(cells).forEach { (column, text) ->
            Text(text, modifier = Modifier.width(column.width), fontSize = column.textSize, maxLines = 1,
                overflow = TextOverflow.Ellipsis, color = if (isTicket && column == state.dashboardColumns.first()) Color(0xFF626FF5) else Color(0xFF434343))
        }
    }
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
private fun ImportContactsModal(screenModel: NotificationDashboardScreenModel, state: NotificationDashboardScreenModel.State) {
    // The drop target is remembered per model, so the same object stays attached across
    // recompositions.
    val dropTarget = remember(screenModel) {
        object : DragAndDropTarget {
            override fun onDrop(event: DragAndDropEvent): Boolean {
                val transferable = event.awtTransferable
                // Drags that do not carry a file list are refused, and onDrop returns false for
                // them.
                if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false
                // Only the first dropped item is used. If it is not a File, file is null, the drop
                // reports false, and the model is not called.
                val file = (transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*>).firstOrNull() as? File
                file?.let { screenModel.onFileDropped(it.absolutePath) }
                return file != null
            }
        }
    }
    // Dismissing the popup only clears showImportModal. The chosen file and parsed rows stay in
    // the state.
    PopupUI(show = state.showImportModal, onDismiss = { screenModel.handleImportModal(false) }, width = 760.dp, height = 600.dp) {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(stringResource(AR.strings.import_contacts), color = Color(0xFF434343), fontSize = 20.sp, fontFamily = Roboto.medium)
            // Shows the counts on one line, for example "Available contacts: 40/100   Previously
            // uploaded: 60".
            Text(
                "${stringResource(AR.strings.available_contacts)}: ${state.availableImportContacts}/${state.maxImportContacts}   " +
                    "${stringResource(AR.strings.previously_uploaded)}: ${state.previouslyImportContacts}",
                color = Color(0xFF777777), fontSize = 14.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // These buttons only set flags. The file choosers themselves run from the effects
                // in NotificationDashboardComposable.
                TableButton({ screenModel.handleDownloadDialog(true) }, stringResource(AR.strings.download_template))
                TableButton({ screenModel.handleImportDialog(true) }, stringResource(AR.strings.browse_files))
            }
            // shouldStartDragAndDrop accepts every drag session; whether a drop is taken is
            // decided in onDrop.
            Box(
                modifier = Modifier.fillMaxWidth().height(90.dp).background(Color(0xFFF8F8FF), RoundedCornerShape(8.dp))
                    .dragAndDropTarget(shouldStartDragAndDrop = { true }, target = dropTarget),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(AR.strings.drop_csv_file), color = Color(0xFF777777), fontSize = 14.sp)
            }
            // The file row appears only after a file has been chosen. Its name turns red, with a
            // note beside it, when the model marks the file invalid.
            if (state.fileName.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(state.fileName, color = if (state.invalidImportFile) Color(0xFFFB0808) else Color(0xFF434343), fontSize = 14.sp)
                    if (state.invalidImportFile) Text(stringResource(AR.strings.invalid_csv_file), color = Color(0xFFFB0808), fontSize = 14.sp)
                    Text("✕", color = Color(0xFF777777), modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                        .clickable(onClick = ClearCsvFileAction(screenModel)))
                }
            }
            if (state.uploadError) {
                Text(stringResource(MR.strings.something_went_wrong_oops) + " " + stringResource(AR.strings.please_try_again),
                    color = Color(0xFFFB0808), fontSize = 14.sp)
            }
            // The weight gives the parsed rows all the height left between the controls and the
            // buttons, which keeps the buttons at the bottom of the popup.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                items(state.importNotificationReview) { row ->
                    Row(modifier = Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        val bad = Color(0xFFFB0808)
                        val ok = Color(0xFF434343)
                        Text("${row.rowNumber}", modifier = Modifier.width(40.dp), fontSize = 13.sp, color = ok)
                        // First and last name are joined and trimmed, and the cell shows "-" only
                        // when both are blank. For example, "Ana" with an empty last name becomes
                        // "Ana ", which trims to "Ana".
                        Text("${row.name} ${row.lastName}".trim().ifBlank { "-" }, modifier = Modifier.width(150.dp), fontSize = 13.sp, color = if (row.isNameValid) ok else bad)
                        Text(row.email.ifBlank { "-" }, modifier = Modifier.width(200.dp), fontSize = 13.sp, color = if (row.isEmailValid) ok else bad)
                        Text("${row.phoneCode} ${row.phoneNumber}".trim().ifBlank { "-" }, modifier = Modifier.width(120.dp), fontSize = 13.sp, color = if (row.isPhoneValid) ok else bad)
                        // Rows over the import limit carry a red "exceeds limit" note after their
                        // cells.
                        if (row.exceedLimit) Text(stringResource(AR.strings.exceeds_limit), fontSize = 13.sp, color = bad)
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End)) {
                TableButton({ screenModel.handleImportModal(false) }, stringResource(MR.strings.cancel))
                // Submit stays disabled until the model sets allowSubmit.
                TableButton(SubmitCsvDataAction(screenModel), stringResource(AR.strings.submit), isPrimary = true, enabled = state.allowSubmit)
            }
        }
    }
}

// Shown while the contacts upload, then for the model's 3 seconds with the result.
@Composable
private fun UploadCsvModal(state: NotificationDashboardScreenModel.State) {
    // The dismiss callback does nothing, so clicking outside or pressing a key cannot close the
    // popup; only the model clearing showUploadCsvModal hides it.
    PopupUI(show = state.showUploadCsvModal, onDismiss = {}, width = 440.dp, height = 240.dp) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Uploading takes priority over an error, and an error over success. While uploading,
            // process_might_take is the title and dont_leave_this_page is the message, which is
            // the reverse of their order on the connect screen.
            val (title, message) = when {
                state.uploadingCsvdata -> AR.strings.process_might_take to AR.strings.dont_leave_this_page
                state.uploadError -> MR.strings.something_went_wrong_oops to AR.strings.please_try_again
                else -> AR.strings.import_was_successful to AR.strings.import_completed_successfully
            }
            // The spinner is shown only while uploading, in a 60 dp box above the text.
            if (state.uploadingCsvdata) Box(modifier = Modifier.height(60.dp)) { LoadingComposableUI() }
            Text(stringResource(title), color = Color(0xFF434343), fontSize = 18.sp, fontFamily = Roboto.medium)
            Text(stringResource(message), color = Color(0xFF777777), fontSize = 14.sp)
        }
    }
}

// "LAST_7_DAYS" -> "Last 7 days"
private fun enumLabel(name: String) = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

// The range a date filter stands for, up to the end of today in the system time zone.
private fun dateFilterOf(filter: SearchFilters): DateFilter {
    // Both "today" and the day boundaries are taken in the system's current time zone.
    val zone = TimeZone.currentSystemDefault()
    val today = Clock.System.now().toLocalDateTime(zone).date
    // Every range counts today. LAST_7_DAYS starts 6 days back, so today plus the 6 days before it
    // make 7 calendar days, and LAST_30_DAYS works the same way with 29. Any other filter gets a
    // fixed early start, so it reaches back to every record since that day.
    val start = when (filter) {
        SearchFilters.TODAY -> today
        SearchFilters.LAST_7_DAYS -> today.minus(6, DateTimeUnit.DAY)
        SearchFilters.LAST_30_DAYS -> today.minus(29, DateTimeUnit.DAY)
        else -> LocalDate(1999, 1, 1)
    }
    // The end is the start of today plus one day minus one millisecond, which is 23:59:59.999
    // today. Records from any time today are therefore included.
    return DateFilter(filter, start.atStartOfDayIn(zone), today.atStartOfDayIn(zone).plus(1.days - 1.milliseconds))
}
