/*
 * Drives a review-request notification dashboard: it pages recipient records from
 * ReplyCentralRepository into an immutable State, edits the store's notification settings, and
 * imports contacts from CSV files. User actions update State through mutableState.update. When the
 * list must change, they reset offset and allowFetch and then call onFetchMoreReviews, which
 * either appends a page of up to limit rows or replaces the list with it. One-off outcomes go out
 * as Events through an unbounded channel that the screen collects. A CSV import runs from
 * onFileDropped through processDataFile to onSubmitCsvData, and onClearCsvFile resets the import
 * fields afterwards.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.toReviewRecipientOriginLocationTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.model.replycentral.NotificationReviewRecipient
import com.ralrovio.checkin.model.replycentral.NotificationTab
import com.ralrovio.checkin.model.replycentral.toNotificationReviewRecipient
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.csv.Csv
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Owns the only writable copy of State; store and organization only seed it, and the two
 * repositories are the sole sources of remote data used here.
 */
class NotificationDashboardScreenModel(
    store: Store,
    organization: Organization,
    private val checkinsRepository: CheckInRepository,
    internal val replyCentralRepository: ReplyCentralRepository,
) : StateScreenModel<NotificationDashboardScreenModel.State>(State(store, organization)) {
    /**
     * Buffered without limit: an event emitted before the screen collects waits for it, and each
     * event is delivered once.
     */
    internal val eventsMutableFlow = Channel<Events>(Channel.UNLIMITED)
    /**
     * Read-only view of the channel; receiveAsFlow hands each event to a single collector, so two
     * collectors would split the events rather than both seeing each one.
     */
    val eventsFlow = eventsMutableFlow.receiveAsFlow()
    /**
     * Gives code in the same module write access to the same state flow that every handler here
     * updates.
     */
    internal val mutableStateFlow get() = mutableState
    /**
     * Holds the pending debounced search so that a newer keystroke can cancel it; it stays null
     * until the first search.
     */
    private var searchJob: Job? = null

    /**
     * Loads both configs, picks the default origin filter from the organization's behaviour type,
     * and only then fetches the first page, so that page is already filtered by those origins.
     */
    init {
        launchDefault(screenModelScope) {
            val storeReviewsConfig = replyCentralRepository.getReviewStoreConfigNotifications(store.id)
            val reviewOrganizationConfig =
                replyCentralRepository.getReviewOrganizationConfig(store.organizationId)
            // A null organization config falls into the else branch. Both branches yield two
            // origin types, which the showFaq rule in onFetchMoreReviews treats like no origin
            // filter.
            val originTypes = if (reviewOrganizationConfig?.customBehaviourType == ReviewBehaviourType.CPR) {
                listOf(
                    ReviewRecipientOriginLocationTypes.CPR_TICKET,
                    ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD,
                )
            } else {
                listOf(
                    ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD,
                    ReviewRecipientOriginLocationTypes.CHECKIN_TICKET,
                )
            }
            mutableState.update {
                it.copy(
                    reviewConfigNotifications = storeReviewsConfig,
                    reviewOrganizationConfig = reviewOrganizationConfig,
                    originTypes = originTypes,
                )
            }
            // The default addMoreReviews = true appends to the still empty list, so this first
            // page simply fills it.
            onFetchMoreReviews()
        }
    }

    /**
     * Debounces typing: the text is stored at once, but the fetch waits 500 ms and each new call
     * cancels the previous wait. Three letters typed 100 ms apart start one fetch, 500 ms after
     * the last letter.
     */
    fun onSearch(searchText: String) {
        mutableState.update {
            it.copy(searchText = searchText, showFaq = false)
        }
        searchJob?.cancel()
        searchJob = screenModelScope.launch {
            delay(500)
            mutableState.update {
                // Restarting at offset 0 with allowFetch true is needed because a previous short
                // page may have set allowFetch false, which would make onFetchMoreReviews return
                // without querying.
                it.copy(allowFetch = true, offset = 0)
            }
            // Passing false replaces the list with the first page instead of appending it to the
            // old results.
            onFetchMoreReviews(false)
        }
    }

    /**
     * Returns every filter to its initial value, except that originTypes becomes empty rather than
     * the pair chosen in init.
     */
    fun onResetFilters() {
        // Same range as the State default: from the start of a fixed past day to the last
        // millisecond of today in the system zone, since today's midnight plus one day minus 1 ms
        // gives 23:59:59.999.
        val dateSelected = DateFilter(
            SearchFilters.ALL_TIME,
            Instant.parse("1999-01-01T00:00:00Z")
                .toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault()),
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault())
                .plus(1.days - 1.milliseconds),
        )
        // Both date fields are set together, as in onDateFilter, so the selected and the applied
        // range stay equal; showFaq is left for the fetch to recompute.
        mutableState.update {
            it.copy(
                dateSelectedState = dateSelected,
                dateFilter = dateSelected,
                allowFetch = true,
                offset = 0,
                originTypes = emptyList(),
                searchText = "",
            )
        }
        onFetchMoreReviews(false)
    }

    /**
     * Looks the ticket up and emits either TicketSummary or, when no ticket has that uuid, a
     * generic error with an empty message.
     */
    fun onRedirectTickets(ticketUuid: String) {
        launchDefault(screenModelScope) {
            val ticket = checkinsRepository.getTicketByUuid(ticketUuid)
            if (ticket != null) {
                eventsMutableFlow.emit(Events.TicketSummary(ticket))
            } else {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR,
                    ),
                )
            }
        }
    }

    /**
     * The update runs inside a coroutine, so the new filter lands after this call returns; showFaq
     * stays false until the fetch recomputes it.
     */
    fun onDateFilter(dateFilter: DateFilter) {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    dateSelectedState = dateFilter,
                    dateFilter = dateFilter,
                    allowFetch = true,
                    offset = 0,
                    showFaq = false,
                )
            }
            onFetchMoreReviews(false)
        }
    }

    /**
     * Back goes through the channel rather than State, so it is consumed once instead of being
     * kept as a flag.
     */
    fun onBack() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Back,
            )
        }
    }

    /**
     * Opening the modal fetches the store's import quota; closing it discards any chosen file and
     * parsed rows through onClearCsvFile.
     */
    fun handleImportModal(value: Boolean) {
        mutableState.update {
            it.copy(showImportModal = value)
        }
        if (value) {
            launchDefault(screenModelScope) {
                val availableImports = replyCentralRepository.getAvailableImportContact(state.value.store.id)
                mutableState.update {
                    // The maximum is the quota already used plus what remains: 70 available and 30
                    // previously uploaded give 100.
                    it.copy(
                        maxImportContacts = availableImports.availableContacts + availableImports.previouslyUploaded,
                        availableImportContacts = availableImports.availableContacts,
                        previouslyImportContacts = availableImports.previouslyUploaded,
                    )
                }
            }
        } else {
            onClearCsvFile()
        }
    }

    /**
     * Resets every import field so the next file starts from nothing; the repository's stored file
     * path is removed in the background.
     */
    fun onClearCsvFile() {
        mutableState.update {
            it.copy(
                importNotificationReview = emptyList(),
                importFile = null,
                invalidImportFile = false,
                fileName = "",
                allowSubmit = false,
                showUploadCsvModal = false,
                uploadingCsvdata = false,
                uploadError = false,
            )
        }
        launchDefault(screenModelScope) {
            replyCentralRepository.removeFilePath()
        }
    }

    /**
     * Copies the bundled template to destinationPath synchronously on the caller's thread, then
     * reports the outcome as a notification.
     */
    fun onDownloadCsvTemplate(destinationPath: String) {
        val resourcesDirPath = System.getProperty("compose.application.resources.dir")
        // A missing resources property becomes File(""), whose string form is empty, so on Windows
        // the copy source is then an empty path.
        val resourcesDir = File(resourcesDirPath ?: "")
        // On Windows the template is read from the Compose resources directory, elsewhere from
        // Resources.temp; a result of 1 counts as success and any other value as failure.
        val result = Csv.saveCsvFromResources(
            if (Environment.os == OS.WINDOWS) resourcesDir.toString() else Resources.temp,
            destinationPath,
            "Contact Import CSV - Review Requests.csv",
        )
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    if (result == 1) MR.strings.download_successful_yes.localized() else MR.strings.download_error.localized(),
                    if (result == 1) MR.strings.saved_to_use.localized() else MR.strings.failed_to_download.localized(),
                    if (result == 1) NotificationType.SUCCESS else NotificationType.ERROR,
                ),
            )
        }
    }

    fun handleDownloadDialog(value: Boolean) {
        mutableState.update { it.copy(showDownloadDialog = value) }
    }

    fun handleImportDialog(value: Boolean) {
        mutableState.update { it.copy(showImportDialog = value) }
    }

    fun onImportCsv(list: List<List<String>>?) {
        processDataFile(list)
    }

    /**
     * Moves the upload modal through three phases: uploading, a three-second result display, then
     * either a success cleanup or a return to the import modal.
     */
    fun onSubmitCsvData() {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    showImportModal = false,
                    showUploadCsvModal = true,
                    uploadingCsvdata = true,
                    uploadError = false,
                )
            }
            var allRecordsUploaded = true
            try {
                // Uses the same validity rule as allowSubmit in ProcessDataFileJob, so keep the two
                // in sync. Invalid or over-limit rows are dropped here without notice.
                val contactsToUpload =
                    state.value.importNotificationReview.filter { it.isEmailValid && it.isPhoneValid && it.isNameValid && !it.exceedLimit }
                val response = replyCentralRepository.uploadCustomerCsv(state.value.store.id, contactsToUpload)
                // Success needs a non-null, non-empty response; an empty response counts as a
                // failed upload, just like an exception.
                allRecordsUploaded = response != null && response.isNotEmpty()
            } catch (e: Exception) {
                allRecordsUploaded = false
            }
            mutableState.update { it.copy(uploadError = !allRecordsUploaded) }
            if (allRecordsUploaded) {
                // Resetting offset and allowFetch here prepares the refetch that follows the
                // delay.
                mutableState.update { it.copy(uploadingCsvdata = false, allowFetch = true, offset = 0) }
            }
            // Keeps the upload modal's success or error view on screen for three seconds before
            // moving on.
            delay(3.seconds)
            if (allRecordsUploaded) {
                // The list is emptied first because onFetchMoreReviews is called with its
                // appending default, so the first page lands in an empty list.
                mutableState.update { it.copy(notificationsReviews = emptyList()) }
                onFetchMoreReviews()
                // Clears the parsed rows and hides the upload modal; this runs only on success.
                onClearCsvFile()
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = AR.strings.import_was_successful.localized(),
                        message = AR.strings.import_completed_successfully.localized(),
                        type = NotificationType.SUCCESS,
                    ),
                )
            } else {
                // On failure the parsed rows are kept, so the reopened import modal can submit the
                // same data again.
                mutableState.update {
                    it.copy(
                        showImportModal = true,
                        showUploadCsvModal = false,
                        uploadingCsvdata = false,
                    )
                }
            }
        }
    }

    fun handleTab(selectedTab: NotificationTab) {
        mutableState.update {
            it.copy(tab = selectedTab)
        }
    }

    /**
     * Persists first and updates State only after the call returns; a failure leaves State
     * unchanged and emits the generic error. The !! expects init to have loaded the store config;
     * a null there throws inside the try and is reported the same way.
     */
    fun onReviewSmsChange(value: ReviewSmsConfig) {
        launchDefault(screenModelScope) {
            try {
                replyCentralRepository.updateReviewSmsConfig(value)
                mutableState.update {
                    it.copy(
                        reviewConfigNotifications = it.reviewConfigNotifications!!.copy(
                            smsConfig = value,
                        ),
                    )
                }
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR,
                    ),
                )
            }
        }
    }

    /**
     * Same persist-then-update pattern as onReviewSmsChange, applied to the email part of the
     * store config.
     */
    fun onReviewEmailChange(value: ReviewEmailConfig) {
        launchDefault(screenModelScope) {
            try {
                replyCentralRepository.updateReviewEmailConfig(value)
                mutableState.update {
                    it.copy(
                        reviewConfigNotifications = it.reviewConfigNotifications!!.copy(
                            emailConfig = value,
                        ),
                    )
                }
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR,
                    ),
                )
            }
        }
    }

    /**
     * Same persist-then-update pattern, applied to the website part of the store config.
     */
    fun onReviewLandingPageChange(value: ReviewWebsiteConfig) {
        launchDefault(screenModelScope) {
            try {
                replyCentralRepository.updateReviewWebsiteConfig(value)
                mutableState.update {
                    it.copy(
                        reviewConfigNotifications = it.reviewConfigNotifications!!.copy(
                            websiteConfig = value,
                        ),
                    )
                }
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR,
                    ),
                )
            }
        }
    }

    /**
     * Needs both the store config and its websiteConfig loaded; otherwise the !! throws on the
     * caller's thread before any coroutine starts.
     */
    fun handleReviewLandingPageMandatoryField(value: Boolean) {
        onReviewLandingPageChange(
            state.value.reviewConfigNotifications!!.websiteConfig!!.copy(
                mandatoryField = value,
            ),
        )
    }

    /**
     * Builds the new config from the state as it is when the coroutine runs, saves it, then stores
     * it; with no try here, a failing save leaves State as it was.
     */
    fun handleSmsConfig(value: Boolean) {
        launchDefault(screenModelScope) {
            val storeConfigNotification = state.value.reviewConfigNotifications!!.copy(smsEnabled = value)
            replyCentralRepository.updateStoreConfigNotification(storeConfigNotification)
            mutableState.update {
                it.copy(reviewConfigNotifications = storeConfigNotification)
            }
        }
    }

    /**
     * Same save-then-store sequence as handleSmsConfig, changing only the delay value.
     */
    fun handleDelayConfig(value: Int) {
        launchDefault(screenModelScope) {
            val storeConfigNotification = state.value.reviewConfigNotifications!!.copy(delay = value)
            replyCentralRepository.updateStoreConfigNotification(storeConfigNotification)
            mutableState.update {
                it.copy(reviewConfigNotifications = storeConfigNotification)
            }
        }
    }

    /**
     * Fetches one page of up to limit rows at the current offset with the current filters; true
     * appends for continued scrolling, false replaces the list for a new query.
     */
    fun onFetchMoreReviews(addMoreReviews: Boolean = true) {
        launchDefault(screenModelScope) {
            // Once a short page has set allowFetch false, further calls make no request until a
            // filter change resets it.
            if (!state.value.allowFetch) return@launchDefault
            // Snapshot of the query before the request, compared below with the state when the
            // answer arrives.
            val asked = state.value
            val results = replyCentralRepository.getReviewsRecipientClient(
                state.value.dateFilter.startDate,
                state.value.dateFilter.endDate,
                state.value.offset,
                state.value.limit,
                state.value.originTypes,
                state.value.searchText,
            )

            // A full page suggests more rows: with limit 30, 30 results keep fetching enabled and
            // move offset from 0 to 30, while 12 results disable it and move offset to 12.
            val allowFetch = results.size == state.value.limit
            val mappedData = results.map { it.toNotificationReviewRecipient() }
            mutableState.update {
                // An answer for an older query or page changes nothing: the newer request writes the list.
                if (listOf(it.offset, it.searchText, it.dateFilter, it.originTypes) != listOf(asked.offset, asked.searchText, asked.dateFilter, asked.originTypes)) return@update it
                it.copy(
                    notificationsReviews = if (addMoreReviews) it.notificationsReviews + mappedData else mappedData,
                    loading = false,
                    allowFetch = allowFetch,
                    offset = it.offset + results.size,
                    // The FAQ is shown only when no filter narrows the list and nothing was found
                    showFaq = it.dateFilter.id == SearchFilters.ALL_TIME &&
                        (
                            it.originTypes.isEmpty() ||
                                it.originTypes.size >= 2
                            ) &&
                        it.searchText.isBlank() &&
                        mappedData.isEmpty(),
                )
            }
        }
    }

    /**
     * Applies an origin filter given as strings and reloads from the first page; an empty list
     * counts as unfiltered in the showFaq rule.
     */
    fun onStatusFilter(values: List<String>) {
        mutableState.update {
            it.copy(
                allowFetch = true,
                offset = 0,
                originTypes = values.map { it.toReviewRecipientOriginLocationTypes() },
                showFaq = false,
            )
        }
        onFetchMoreReviews(false)
    }

    /**
     * Checks the import quota first; a blank path or zero available contacts ends the call with no
     * state change.
     */
    fun onFileDropped(path: String) {
        launchDefault(screenModelScope) {
            val availableImports = replyCentralRepository.getAvailableImportContact(state.value.store.id)
            if (path.isNotBlank()) {
                if (availableImports.availableContacts > 0) {
                    val file = File(path)
                    val extensionAllowed = "csv"
                    var isInvalidFile = true
                    // The extension check is exact and case-sensitive, so a file named data.CSV is
                    // marked invalid; only a matching file is parsed.
                    if (extensionAllowed == file.extension) {
                        val result = importCsv(path)
                        // onImportCsv starts processing in its own coroutine, so the file fields
                        // below may be set before or after the parsed rows arrive.
                        onImportCsv(result)
                        isInvalidFile = false
                    }
                    mutableState.update {
                        it.copy(importFile = file, invalidImportFile = isInvalidFile, fileName = file.name)
                    }
                }
            }
        }
    }

    /**
     * Hands the parsed rows and this model to ProcessDataFileJob and invokes it in a new
     * coroutine; a null list is passed through unchanged.
     */
    private fun processDataFile(list: List<List<String>>?) {
        launchDefault(screenModelScope) { ProcessDataFileJob(list, this@NotificationDashboardScreenModel)() }
    }

    /**
     * Immutable snapshot of the screen; every change is a copy inside mutableState.update, which
     * retries on conflict, so concurrent coroutines do not overwrite each other's fields.
     */
    data class State(
        val store: Store,
        val organization: Organization,
        val dateSelectedState: DateFilter = DateFilter(
            SearchFilters.ALL_TIME,
            Instant.parse("1999-01-01T00:00:00Z")
                .toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault()),
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault())
                .plus(1.days - 1.milliseconds),
        ),
        val dateFilter: DateFilter = dateSelectedState,
        val dashboardColumns: List<TableColumn> = listOf(
            TableColumn(
                title = MR.strings.customer.localized(),
                width = 260.dp,
                textSize = 12.sp,
            ),
            TableColumn(
                title = MR.strings.email.localized(),
                width = 290.dp,
                textSize = 12.sp,
            ),
            TableColumn(
                title = AR.strings.sms.localized(),
                width = 280.dp,
                textSize = 12.sp,
            ),
            TableColumn(
                title = AR.strings.additional_info.localized(),
                width = 370.dp,
                textSize = 12.sp,
            ),
            TableColumn(
                title = MR.strings.added_on.localized() + ":",
                width = 220.dp,
                textSize = 12.sp,
            ),
        ),
        val notificationsReviews: List<NotificationReviewRecipient> = emptyList(),
        val importNotificationReview: List<CsvUser.NewCsvUser> = emptyList(),
        val showImportModal: Boolean = false,
        val importFile: File? = null,
        val invalidImportFile: Boolean = false,
        val fileName: String = "",
        val maxImportContacts: Int = 0,
        val allowSubmit: Boolean = false,
        val showDownloadDialog: Boolean = false,
        val showImportDialog: Boolean = false,
        val csvImportationMonthlyLeft: Int = 0,
        val showUploadCsvModal: Boolean = false,
        val uploadingCsvdata: Boolean = false,
        val uploadError: Boolean = false,
        val tab: NotificationTab = NotificationTab.DASHBOARD,
        val reviewConfigNotifications: ReviewStoreConfigNotifications? = null,
        val reviewOrganizationConfig: ReviewOrganizationConfig? = null,
        val loading: Boolean = true,
        val allowFetch: Boolean = true,
        val offset: Int = 0,
        val limit: Int = 30,
        val originTypes: List<ReviewRecipientOriginLocationTypes> = emptyList(),
        val searchText: String = "",
        val availableImportContacts: Int = 0,
        val previouslyImportContacts: Int = 0,
        val showFaq: Boolean = true,
    )

    /**
     * One-off messages to the screen, delivered through the channel rather than kept in State.
     */
    sealed class Events {
        // type defaults to SUCCESS, so each error path here passes NotificationType.ERROR
        // explicitly.
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS,
        ) : Events()

        data class TicketSummary(
            val ticket: CheckInTicket,
        ) : Events()

        data object Back : Events()
    }
}


/**
 * Lets the handlers call emit on the channel; because the channel is unlimited, send never
 * suspends while it is open.
 */
internal suspend fun Channel<NotificationDashboardScreenModel.Events>.emit(event: NotificationDashboardScreenModel.Events) = send(event)
