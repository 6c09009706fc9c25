/*
 * Drives a review dashboard screen by holding one immutable State in a Voyager StateScreenModel
 * and turning each user action into a state copy or a repository call launched on the model's
 * scope. At start, initComponent loads users, configs, the email queue, the review page and
 * analytics in one pass. A debounced pipeline in init watches a flow built from the state, and
 * review filters control paging: filter changes reset the offset to 0 and paging raises it.
 * onFetchReviews replaces the list at offset 0 and appends to it otherwise. One-off UI signals go
 * out through a shared events flow, and the top-level extension at the end lets helper classes in
 * the module reach the protected mutable state.
 */
package com.ralrovio.reply.central.dashboard

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.AccountType
import com.adcentral.client.model.core.ConnectionStatus
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.EmailQueueItem
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.model.replycentral.ReviewStatsStatusRow
import com.ralrovio.checkin.model.replycentral.ReviewStatus
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

/**
 * user and store only seed the initial State; every later read goes through state.value, so a
 * change to them must be made by copying the state.
 */
class ReplyCentralDashboardScreenModel(
    user: User,
    store: Store,
    internal val replyCentralRepository: ReplyCentralRepository,
    private val checkinsRepository: CheckInRepository,
) : StateScreenModel<ReplyCentralDashboardScreenModel.State>(
    State(
        user = user,
        store = store,
    )
) {

    /**
     * Internal so module helpers can emit too; built with default settings, it has no replay and
     * no extra buffer.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()
    /**
     * Read-only view of the events for the screen to collect.
     */
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    private val reviewsMutex = Mutex()

    internal var jobReviewsRequest: Job? = null

    /**
     * Re-exposes Voyager's protected mutableState as internal. Inside this class the name resolves
     * to the inherited member, not to the top-level extension.
     */
    internal val mutableStateFlow get() = mutableState

    init {
        launchDefault(screenModelScope) {
            // filterNotNull drops null emissions and distinctUntilChanged skips a value equal to
            // the last one. debounce keeps only the last value of a burst: two filter changes 300
            // ms apart reach the collector once, 400 ms after the second.
            ReplyCentralDashboardScreenModelFiltersFlow(state)
                .filterNotNull()
                .distinctUntilChanged()
                .debounce(400.milliseconds)
                .collect(ReplyCentralDashboardScreenModelReviewFiltersCollector(this@ReplyCentralDashboardScreenModel))
        }
        initComponent()
    }

    /**
     * Loads everything the dashboard needs once. Any non-cancellation failure is shown as an error
     * notification, and the state keeps its defaults. In particular filters stay null and no
     * reviews are fetched.
     */
    private fun initComponent() {
        launchDefault(screenModelScope) {
            runCatching {
                val currentState = state.value
                // Only super admins load the organization's users; anyone else gets a one-entry
                // list. That list later becomes the id lookup in onFetchReviews.
                val users = if (currentState.user.accountType == AccountType.SUPER_ADMIN) {
                    replyCentralRepository.getOrganizationUsers()
                } else {
                    listOf(currentState.user)
                }
                val organizationConfig =
                    replyCentralRepository.getReviewOrganizationConfig(currentState.store.organizationId)
                val replyCentralConfig =
                    currentState.store.replyCentralReviewsConfig

                // Worked cases: no organization config gives every type, and useJotForm gives
                // every type. Otherwise a connected store gets FORM and GSB, and a disconnected
                // one gets FORM alone.
                val reviewTypesFilter =
                    if (organizationConfig != null) {
                        if (organizationConfig.useJotForm) {
                            ReviewReviewTypes.entries
                        } else {
                            if (currentState.store.replyCentralConnection.status == ConnectionStatus.CONNECTED) {
                                listOf(ReviewReviewTypes.FORM, ReviewReviewTypes.GSB)
                            } else {
                                listOf(ReviewReviewTypes.FORM)
                            }
                        }
                    } else {
                        ReviewReviewTypes.entries
                    }

                // Only fetched when connected. Without it, analytics are asked with an empty page id.
                val socialMediaConfigStore = if (currentState.store.replyCentralConnection.status == ConnectionStatus.CONNECTED) {
                    replyCentralRepository.getSocialMediaConfigStore(currentState.store.id)
                } else {
                    null
                }
                // The email queue is read only here, once per model.
                val emailQueue = getEmailQueue(currentState.store.id)

                // All loaded values land in one update, so collectors never see filters set while
                // users or configs are still at their defaults.
                mutableState.update {
                    it.copy(
                        filters = replyCentralConfig?.toFilter(currentState.store.id)?.copy(reviewTypes = reviewTypesFilter),
                        organizationConfig = organizationConfig,
                        users = users,
                        emailQueue = emailQueue,
                        reviewTypesFilter = reviewTypesFilter,
                        googleConnected = currentState.store.replyCentralConnection.status == ConnectionStatus.CONNECTED,
                        googleName = currentState.store.name,
                        socialMediaConfigStore = socialMediaConfigStore,
                    )
                }
                // A missing store config counts as not full automation, so the dashboard
                // notification still fires when only the organization config exists.
                // The screen may not be collecting yet: wait for it, or the event is lost.
                eventsMutableFlow.subscriptionCount.first { it > 0 }
                // Cases: a store config with isFullAutomation true emits nothing, and a store
                // config without it emits DashboardNotification. With no store config, an
                // organization config alone also emits DashboardNotification, and having neither
                // config emits ConnectAccount.
                if (replyCentralConfig != null || organizationConfig != null) {
                    if (replyCentralConfig?.isFullAutomation != true) {
                        eventsMutableFlow.emit(Events.DashboardNotification)
                    }
                } else {
                    eventsMutableFlow.emit(Events.ConnectAccount)
                }
                // Nested so that a failure while loading the review config or page does not reach
                // the outer onFailure. No error notification is shown, and the values from the
                // first update stay.
                runCatching {
                    val reviewConfigStore = replyCentralRepository.getReviewConfigStore(currentState.store.id)
                    // Without a store review config, reviewConfigStore and reviewPage stay null
                    // and analytics are not requested from here.
                    if (reviewConfigStore == null) return@runCatching
                    val reviewPage = replyCentralRepository.getReviewPage(reviewConfigStore.storePageId, currentState.store.id)
                    mutableState.update {
                        it.copy(
                            reviewConfigStore = reviewConfigStore,
                            reviewPage = reviewPage,
                        )
                    }
                    runCatching {
                        // Re-applies the current selection, the default all-time range on first
                        // load, just to fetch analytics for it.
                        onAnalyticsDateChange(state.value.analyticsDateSelected)
                    }
                }
            }.onFailure { e ->
                if (e is CancellationException) {
                    throw e
                }
                // Waits for a collector for the same reason as the success path: the error
                // notification would otherwise be emitted into no subscriber.
                eventsMutableFlow.subscriptionCount.first { it > 0 }
                eventsMutableFlow.emit(Events.Notification(MR.strings.something_went_wrong_oops.localized(), MR.strings.notifications_unexpected_error_occurred.localized(), NotificationType.ERROR))
            }
        }
    }

    /**
     * Choosing a review leaves edit mode, clears the AI spinner and reloads the reply text from
     * that review, discarding any unsaved edit.
     */
    fun onClickReview(review: Review) {
        mutableState.update {
            it.copy(
                selectedReview = review,
                textReply = toReplyText(review),
                editingReply = false,
                loadingAiReply = false,
            )
        }
    }

    /**
     * The suggested answer is written to the selected review and to the matching list entry, so
     * both show the same text. A review selected meanwhile, or a failed request, keeps its text.
     */
    fun improveWithAi(review: Review) {
        launchDefault(screenModelScope) {
            mutableState.update { it.copy(loadingAiReply = true) }
            // Cancellation is rethrown; any other failure becomes null, which the update below
            // treats like a stale selection.
            val improvementAiResults = runCatching {
                replyCentralRepository
                    .getReviewImprovementAiResults(
                        storeId = state.value.store.id,
                        reviewId = review.id,
                    )
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            mutableState.update {
                // The id check compares against the selection at update time, not at launch, so a
                // reply fetched for review A is dropped if B is selected by then.
                if (improvementAiResults == null || it.selectedReview?.id != review.id) return@update it.copy(loadingAiReply = false)
                it.copy(
                    loadingAiReply = false,
                    textReply = improvementAiResults.suggestedAnswer,
                    selectedReview = it.selectedReview?.copy(
                        originalAnswer = improvementAiResults.suggestedAnswer,
                    ),
                    reviews = it.reviews.map { listedReview ->
                        if (listedReview.id == review.id) {
                            listedReview.copy(
                                originalAnswer = improvementAiResults.suggestedAnswer,
                            )
                        } else {
                            listedReview
                        }
                    },
                )
            }
            // Runs after the state update for the same review, whether or not the suggestion was
            // applied.
            ReplyCentralDashboardScreenModelImproveWithAi(this@ReplyCentralDashboardScreenModel, review).improve()
        }
    }

    /**
     * Discards the edited text by reloading it from the review and leaving edit mode.
     */
    fun onCancelUpdate(review: Review) {
        mutableState.update {
            it.copy(
                textReply = toReplyText(review),
                editingReply = false,
            )
        }
    }

    /**
     * Enters edit mode with the text reset from the review rather than kept from earlier typing.
     */
    fun onUpdateReview(review: Review) {
        mutableState.update {
            it.copy(
                editingReply = true,
                textReply = toReplyText(review),
            )
        }
    }

    /**
     * Only stores the typed text; nothing is sent until onClickUpdateReview.
     */
    fun onUpdateReply(text: String) {
        mutableState.update {
            it.copy(
                textReply = text
            )
        }
    }

    fun onClickUpdateReview(
        review: Review,
        status: ReviewReviewStatus,
        message: String?,
    ) {
        launchDefault(screenModelScope) {
            // Always records the answer as given by the store, under the current state's user id.
            val reviewStoreReview = replyCentralRepository.updateStoreReview(
                storeId = state.value.store.id,
                reviewId = review.id,
                status = status,
                answer = message,
                userId = state.value.user.id,
                answeredBy = ReviewAnsweredBy.STORE,
            )
            val checkInReview = reviewStoreReview.convertToCheckInReview()
            // Built from a state snapshot outside the update. The server's version replaces the
            // entry with the same id, and other entries are kept as they are.
            val updatedReviews = state.value.reviews.map { listedReview ->
                if (listedReview.id == review.id) {
                    checkInReview
                } else {
                    listedReview
                }
            }
            // The saved review becomes the selection, and its converted text replaces the edit
            // buffer.
            mutableState.update {
                it.copy(
                    selectedReview = checkInReview,
                    reviews = updatedReviews,
                    textReply = toReplyText(checkInReview),
                    editingReply = false,
                    loadingAiReply = false,
                )
            }
        }
    }

    /**
     * The offset goes back to 0 so the next fetch replaces the list; e.g. offset 40 becomes 0.
     * With filters still null, only reviewTypesFilter changes.
     */
    fun setReviewFilter(reviewTypeFilter: List<ReviewReviewTypes>) {
        mutableState.update {
            it.copy(
                reviewTypesFilter = reviewTypeFilter,
                filters = it.filters?.copy(
                    reviewTypes = reviewTypeFilter,
                    offset = 0,
                )
            )
        }
    }

    /**
     * Same rule as setReviewFilter: the star list is stored both for display and in filters, and
     * paging restarts at offset 0.
     */
    fun setSelectedStars(stars: List<Int>) {
        mutableState.update {
            it.copy(
                starsFilter = stars,
                filters = it.filters?.copy(
                    stars = stars,
                    offset = 0,
                )
            )
        }
    }

    /**
     * Only opens the request popup; the request itself is sent by onRequestGoogleConnection.
     */
    fun onConnectGoogleAccount() {
        mutableState.update {
            it.copy(googleRequestPopup = true)
        }
    }

    /**
     * The request goes to the server for the state's store and user. Once sent, the store is shown
     * as connected, and the confirmation popup replaces the request popup.
     */
    fun onRequestGoogleConnection(name: String, email: String, phoneCode: String, phoneNumber: String) {
        launchDefault(screenModelScope) {
            // The phone code and number are joined with no separator, e.g. "+1" and "5551234" give
            // "+15551234".
            replyCentralRepository.requestGoogleAccountConnection(name, email, phoneCode + phoneNumber, state.value.store.id, state.value.user.id)
            mutableState.update {
                it.copy(
                    googleConnected = true,
                    googleName = name,
                    googleRequestPopup = false,
                    googleRequestedPopup = true,
                )
            }
        }
    }

    /**
     * Clears both popups, so it closes whichever one is showing.
     */
    fun onDismissGooglePopups() {
        mutableState.update {
            it.copy(googleRequestPopup = false, googleRequestedPopup = false)
        }
    }

    /**
     * Only stores the search text; nothing in the shown code filters the queue with it.
     */
    fun onEmailQueueSearchChanged(value: String) {
        mutableState.update {
            it.copy(emailQueueSearch = value)
        }
    }

    /**
     * Emits an event rather than changing state; the screen reacts to NotificationDashboard.
     */
    fun onOpenEmailQueue() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.NotificationDashboard)
        }
    }

    /**
     * Only clears emailQueueOpen.
     */
    fun onCloseEmailQueue() {
        mutableState.update {
            it.copy(emailQueueOpen = false)
        }
    }

    fun openConfig() {
        mutableState.update {
            it.copy(configModalOpen = true)
        }
    }

    /**
     * The state is updated before the request is sent.
     */
    fun updateConfigStore(isFullAutomation: Boolean) {
        launchDefault(screenModelScope) {
            mutableState.update {
                it.copy(
                    configModalOpen = false,
                    reviewConfigStore = state.value.reviewConfigStore?.copy(
                        isFullAutomation = isFullAutomation,
                    )
                )
            }
            // Reads reviewConfigStore with !!, so this must only be called after initComponent
            // loaded it; a null store would throw here after the modal has already closed.
            replyCentralRepository.createOrUpdateConfigStore(
                state.value.reviewConfigStore!!.copy(isFullAutomation = isFullAutomation)
            )
        }
    }

    fun closeConfig() {
        mutableState.update {
            it.copy(configModalOpen = false)
        }
    }

    fun onOpenReport() {
        mutableState.update {
            it.copy(reviewsStatsOpen = true)
        }
    }

    fun onCloseReport() {
        mutableState.update {
            it.copy(reviewsStatsOpen = false)
        }
    }

    /**
     * Advances by one page, e.g. offset 20 and limit 20 give 40. A non-zero offset makes
     * onFetchReviews append instead of replace. With filters null nothing changes.
     */
    fun onFetchMoreReviews() {
        mutableState.update {
            it.copy(
                filters = it.filters?.let {
                    it.copy(offset = it.offset + it.limit)
                }
            )
        }
    }

    fun onOpenTicket(ticketUuid: String) {
        launchDefault(screenModelScope) {
            // A null ticket gives an error notification with an empty message; a found ticket is
            // sent to the screen as TicketSummary.
            val ticket = checkinsRepository.getTicketByUuid(ticketUuid)
            if (ticket != null) {
                eventsMutableFlow.emit(Events.TicketSummary(ticket))
            } else {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR
                    )
                )
            }
        }
    }
    
    private suspend fun getEmailQueue(storeId: Int): List<EmailQueueItem> = replyCentralRepository.getEmailQueue(storeId)

    /**
     * Precondition: filters must be non-null, since they are read with !!. The launched job is
     * kept in jobReviewsRequest.
     */
    internal fun onFetchReviews() {
        jobReviewsRequest = launchDefault(screenModelScope) {
            val currentState = state.value

            val filters = currentState.filters!!

            val reviewsResult = replyCentralRepository.getAllReviews(filters)
            // Review authors are resolved through users keyed by id; for non-admins this map holds
            // only the current user.
            val userMap = currentState.users.associateBy { it.id }
            val reviewsModel = reviewsResult.map {
                it.convertToCheckInReview(userMap)
            }

            // firstLoad is taken from the snapshot at launch, before the response arrives.
            val firstLoad = currentState.selectedReview == null

            mutableState.update {
                // Example: offset 0 shows only the new page. Offset 20 appends the page to the 20
                // listed reviews, and distinct drops any entry equal to one already present.
                val reviews = if (filters.offset == 0) {
                    reviewsModel
                } else {
                    (it.reviews + reviewsModel).distinct()
                }
                // loading is cleared here, so the initial spinner stays until the first fetch
                // completes. On a first load or at offset 0 the first new review is selected; an
                // empty page leaves the selection and reply text null.
                it.copy(
                    loading = false,
                    reviews = reviews,
                    selectedReview = if (firstLoad || filters.offset == 0) {
                        reviewsModel.firstOrNull()
                    } else {
                        it.selectedReview
                    },
                    textReply = if (firstLoad || filters.offset == 0) {
                        reviewsModel.firstOrNull()?.let { toReplyText(it) }
                    } else {
                        it.textReply
                    }
                )
            }
        }
    }

    /**
     * The selection is stored at once, and the analytics arrive later in their own coroutine.
     */
    fun onAnalyticsDateChange(dateFilter: DateFilter) {
        mutableState.update {
            it.copy(analyticsDateSelected = dateFilter)
        }
        launchDefault(screenModelScope) {
            val reviewAnalytics = replyCentralRepository.getReviewAnalytics(
                storeId = state.value.store.id,
                socialMediaPageId = state.value.socialMediaConfigStore?.pageId ?: "",
                startDate = dateFilter.startDate,
                endDate = dateFilter.endDate
            )
            // Analytics are replaced whole with the server's result for the requested range.
            mutableState.update {
                it.copy(reviewAnalytics = reviewAnalytics)
            }
        }
    }

    /**
     * Defaults describe the screen before initComponent runs: loading true, no filters, every
     * review type and every star value selected.
     */
    data class State(
        val user: User,
        val store: Store,
        val loading: Boolean = true,
        val filters: ReviewFilters? = null,
        val users: List<User> = emptyList(),
        val reviews: List<Review> = emptyList(),
        val reviewTypesFilter: List<ReviewReviewTypes> = ReviewReviewTypes.entries,
        val starsFilter: List<Int> = listOf(1, 2, 3, 4, 5),
        val currentReviewComment: String? = null,
        val loadingAiReply: Boolean = false,
        val selectedReview: Review? = null,
        val editingReply: Boolean = false,
        val textReply: String? = null,
        val googleConnected: Boolean = false,
        val googleName: String? = null,
        val googleRequestPopup: Boolean = false,
        val googleRequestedPopup: Boolean = false,
        val emailQueueOpen: Boolean = false,
        val configModalOpen: Boolean = false,
        val emailQueueSearch: String = "",
        val socialMediaConfigStore: SocialMediaConfigStore? = null,
        val emailQueue: List<EmailQueueItem> = emptyList(),
        val reviewsStatsOpen: Boolean = false,
        val reviewConfigStore: ReviewStoreConfig? = null,
        val reviewsStats: ReviewsStatsStatuses = ReviewsStatsStatuses(),
        val reviewPage: SocialMediaPage? = null,
        val organizationConfig: ReviewOrganizationConfig? = null,
        val analyticsDateSelected: DateFilter = DateFilter(
            SearchFilters.ALL_TIME,
            Instant.parse("1999-01-01T00:00:00Z")
                .toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.currentSystemDefault()),
            Clock.System.now()
                .toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.currentSystemDefault())
                .plus(1.days - 1.milliseconds),
        ),
        val reviewAnalytics: ReviewAnalytic = ReviewAnalytic(
            waiting = emptyList(),
            bookVisit = emptyList(),
            reviewsTrend = emptyList(),
            totalReviews = 0,
            bestReviews = emptyList(),
            method = emptyList(),
            distribution = emptyList(),
        ),
    )

    /**
     * total is the sum of the five star counts and is independent of the status rows.
     */
    data class ReviewsStats(
        val starCount1: Int,
        val starCount2: Int,
        val starCount3: Int,
        val starCount4: Int,
        val starCount5: Int,
        val reviewStatsRows: List<ReviewStatsStatusRow>,
    ) {
        val total = starCount1 + starCount2 + starCount3 + starCount4 + starCount5
    }

    /**
     * Each list holds integers that getReviewStats counts as star values. A value outside 1 to 5
     * adds to its status row through the list size, but to no star count.
     */
    data class ReviewsStatsStatuses(
        val waitingForApproval: List<Int> = emptyList(),
        val scheduled: List<Int> = emptyList(),
        val replied: List<Int> = emptyList(),
        val requiresAttention: List<Int> = emptyList(),
        val contacted: List<Int> = emptyList(),
        val ignored: List<Int> = emptyList(),
    ) {
        /**
         * Combines all six statuses. Being a val initializer, it is recomputed on every
         * construction or copy.
         */
        val all = listOf(
            waitingForApproval,
            scheduled,
            replied,
            requiresAttention,
            contacted,
            ignored,
        ).flatten().getReviewStats(
            listOf(
                ReviewStatsStatusRow(
                    status = ReviewStatus.WAITING,
                    count = waitingForApproval.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.SCHEDULED,
                    count = scheduled.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.REPLIED,
                    count = replied.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.REQUIRES_ATTENTION,
                    count = requiresAttention.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.CONTACTED,
                    count = contacted.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.IGNORED,
                    count = ignored.size,
                    percentage = "",
                ),
            )
        )

        /**
         * Covers only requiresAttention, contacted and ignored, so its percentages are shares of
         * those three statuses alone.
         */
        val internal = listOf(
            requiresAttention,
            contacted,
            ignored,
        ).flatten().getReviewStats(
            listOf(
                ReviewStatsStatusRow(
                    status = ReviewStatus.REQUIRES_ATTENTION,
                    count = requiresAttention.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.CONTACTED,
                    count = contacted.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.IGNORED,
                    count = ignored.size,
                    percentage = "",
                ),
            )
        )

        /**
         * Covers only waiting, scheduled and replied, with percentages relative to those three.
         */
        val google = listOf(
            waitingForApproval,
            scheduled,
            replied,
        ).flatten().getReviewStats(
            listOf(
                ReviewStatsStatusRow(
                    status = ReviewStatus.WAITING,
                    count = waitingForApproval.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.SCHEDULED,
                    count = scheduled.size,
                    percentage = "",
                ),
                ReviewStatsStatusRow(
                    status = ReviewStatus.REPLIED,
                    count = replied.size,
                    percentage = "",
                ),
            )
        )

        /**
         * Star counts come from the combined list; the rows passed in only get their percentage
         * filled.
         */
        private fun List<Int>.getReviewStats(reviewStatsRows: List<ReviewStatsStatusRow>) =
            ReviewsStats(
                starCount1 = count { it == 1 },
                starCount2 = count { it == 2 },
                starCount3 = count { it == 3 },
                starCount4 = count { it == 4 },
                starCount5 = count { it == 5 },
                reviewStatsRows = reviewStatsRows.let {
                    // total is the sum of the row counts, so a group's percentages share one
                    // denominator.
                    val total = it.sumOf { it.count }
                    // Example: counts 1 and 3 give total 4, so 25 and 75 before formatting. A zero
                    // count or zero total yields 0 without dividing, and a null from
                    // format2Decimals becomes "0".
                    it.map { it.copy(percentage = (if (it.count != 0 && total != 0) it.count.toFloat() / total.toFloat() * 100 else 0f).format2Decimals() ?: "0") }
                }
            )
    }

    /**
     * One-shot signals for the screen; none of them are kept in State.
     */
    sealed class Events {
        /**
         * Emitted by initComponent when a config exists without full automation.
         */
        data object DashboardNotification : Events()
        /**
         * Emitted by initComponent when neither a store nor an organization config exists.
         */
        data object ConnectAccount : Events()
        /**
         * type defaults to SUCCESS; the error paths in this class pass ERROR explicitly.
         */
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS,
        ) : Events()

        /**
         * Emitted by onOpenEmailQueue.
         */
        data object NotificationDashboard : Events()
        /**
         * Carries the ticket that onOpenTicket found.
         */
        data class TicketSummary(val ticket: CheckInTicket) : Events()
    }
}

/**
 * Lets module code outside the class write model.mutableState. Inside the class the inherited
 * member shadows this extension, so mutableStateFlow does not recurse into it.
 */
internal val ReplyCentralDashboardScreenModel.mutableState get() = mutableStateFlow
