/*
 * Drives a reviews dashboard for managers. It loads the organization's stores that have reviews
 * and selects one. It holds that store's reviews, filters, reply editing, config and analytics in
 * one State that the screen observes. Every change goes through mutableState.update with copy, so
 * each method replaces State instead of mutating it, and each repository call runs in a
 * screenModelScope coroutine. Store loads, searches and review fetches are kept as Jobs so a newer
 * request can cancel the older one, and two Mutexes serialize paging of stores and of reviews.
 */
package com.ralrovio.reply.central.manager

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.StoreStoreReview
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.EmailQueueItem
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.reply.central.dashboard.convertToCheckInReview
import com.ralrovio.reply.central.dashboard.toReplyText

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

/**
 * Starts with the given store and user, zero stores counted, and a store query that only asks for
 * stores with reviews from offset 0; initComponent then replaces that query with one scoped to the
 * store's organization.
 */
class ReviewsManagerDashboardScreenModel(
    store: Store,
    user: User,
    internal val replyCentralRepository: ReplyCentralRepository,
) : StateScreenModel<ReviewsManagerDashboardScreenModel.State>(
    State(
        store = store,
        currentUser = user,
        totalStores = 0,
        storeQuery = StoreStoreReviewFilters(
            showWithReviews = true,
            offset = 0
        )
    )
) {

    /**
     * Messages meant for the screen that travel through eventsFlow instead of being kept in State.
     */
    sealed class Events {
        /**
         * When only title and message are given, type defaults to SUCCESS.
         */
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()

        data object DashboardNotification : Events()
        data object NotificationDashboard : Events()
        data class TicketSummary(val ticket: CheckInTicket) : Events()
        data object ConnectAccount : Events()
    }

    /**
     * Created with no replay and no buffer, so emit suspends until every current collector has
     * taken the event, and an event emitted while nothing collects is lost.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()
    /**
     * Hands out the protected mutableState inherited from StateScreenModel; the extension at the
     * end of the file reads this so code elsewhere in the module can update State.
     */
    internal val mutableStateFlow get() = mutableState
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    /**
     * reviewsMutex lets only one onFetchMoreReviews page run at a time, so a second call reads the
     * offset the first one stored instead of requesting the same page twice; storeMutex does the
     * same for onFetchMoreStores.
     */
    private val reviewsMutex = Mutex()
    private val storeMutex = Mutex()
    /**
     * Handles to the running review fetch, store load and store search, kept so the next request
     * of the same kind can cancel it.
     */
    private var jobReviewsRequest: Job? = null
    private var jobChangeStoreRequest: Job? = null
    private var jobSearchStores: Job? = null

    data class ListenReviewsFilters(
        val types: List<ReviewReviewTypes>? = null,
        val ratings: List<Int>? = null,
    )

    /**
     * Everything about the chosen store; onSelectStore builds a fresh instance, so switching
     * stores resets reviews, filters, reply editing and modal flags to these defaults, and filters
     * stays null until loadSelectedStore sets it. The analyticsDateSelected default is computed
     * per instance: from the local start of the day holding 1999-01-01T00:00Z (in UTC-5 that day
     * is 1998-12-31) to start of today plus one day minus 1 ms, the last millisecond of today.
     */
    data class SelectedStoreInfo(
        val loading: Boolean = false,
        val isReadyToFilters: Boolean = false,
        val selectedStore: StoreReviewInfo,
        val filters: ReviewFiltersManager? = null,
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
        val userAnsweredReviews: List<User> = emptyList(),
        val reviewsStatsOpen: Boolean = false,
        val reviewConfigStore: ReviewStoreConfig? = null,
        val reviewsStats: ReviewsStatsStatuses = ReviewsStatsStatuses(),
        val reviewPage: SocialMediaPage? = null,
        val analyticsDateSelected: DateFilter = DateFilter(
            filter = SearchFilters.ALL_TIME,
            startDate = Instant.parse("1999-01-01T00:00:00Z").toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault()),
            endDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.currentSystemDefault()).plus(1.days - 1.milliseconds)
        ),
        val reviewAnalytics: ReviewAnalytic = ReviewAnalytic(
            byManagerStores = emptyList(),
            byManager = emptyList(),
            byDayOfTheWeek = emptyList(),
            keywordsTotal = 0,
            tags = emptyList(),
            countries = emptyList(),
            automationResponses = emptyList()
        ),
    )

    /**
     * Groups a list of Int per review status, each empty by default.
     */
    data class ReviewsStatsStatuses(
        val waitingForApproval: List<Int> = emptyList(),
        val scheduled: List<Int> = emptyList(),
        val replied: List<Int> = emptyList(),
        val requiresAttention: List<Int> = emptyList(),
        val contacted: List<Int> = emptyList(),
        val ignored: List<Int> = emptyList(),
    )

    /**
     * storeQuery is the query behind the last loaded store page; onFetchMoreStores extends it and
     * compares against it to drop stale pages. selectedStoreInfo is null until a store is chosen
     * and again while a new search runs.
     */
    data class State(
        val store: Store,
        val loading: Boolean = false,
        val organizationConfig: ReviewOrganizationConfig? = null,
        val stores: List<StoreStoreReview> = emptyList(),
        val totalStores: Int,
        val currentUser: User,
        val searchStoreText: String = "",
        val selectedStoreInfo: SelectedStoreInfo? = null,
        val storeQuery: StoreStoreReviewFilters? = null,
    )

    init {
        // Re-fetch the reviews once the selected review filters settle
        screenModelScope.launchDefault {
            // Only a change to the type or star lists of the selected store triggers a fetch.
            // drop(1) skips the value present when collection starts, and
            // distinctUntilChanged after the 500 ms debounce drops bursts that settle
            // on the last fetched lists. Selecting another store with the same lists does not
            // fetch.
            FiltersMappingFlow(state)
                .drop(1)
                .debounce(500.milliseconds)
                .distinctUntilChanged()
                .collect(ReviewsFiltersCollector(this@ReviewsManagerDashboardScreenModel))
        }
        // Loads the first page of stores and selects the first one; this runs after the filter
        // collector above is launched.
        initComponent()
    }

    /**
     * Shows loading, then fetches the first page of the organization's stores and the
     * organization's review config one after the other, and stores both along with the query used.
     * It then selects the first store; with no stores, selectedStoreInfo stays null. If either
     * request throws, the coroutine ends before loading is cleared.
     */
    private fun initComponent() {
        screenModelScope.launchDefault {
            mutableState.update { it.copy(loading = true) }
            val query = StoreStoreReviewFilters(
                searchText = null,
                organizationId = state.value.store.organizationId,
                showWithReviews = true,
                offset = 0,
            )
            val storesReviews = replyCentralRepository.getStoreStoreReviews(query)
            val orgConfig = replyCentralRepository.getReviewOrganizationConfig(state.value.store.organizationId)
            mutableState.update {
                it.copy(
                    loading = false,
                    organizationConfig = orgConfig,
                    stores = storesReviews.data,
                    totalStores = storesReviews.total,
                    storeQuery = query
                )
            }
            storesReviews.data.firstOrNull()?.let { onSelectStore(it.store) }
        }
    }

    fun onSearchStores(text: String) {
        // Each search replaces the one before it, and the store load that one started.
        jobSearchStores?.cancel()
        // The cancel above does not wait. This coroutine instead cancels and waits for the store
        // load, then clears the selection so the old store's data is gone while the search runs.
        jobSearchStores = screenModelScope.launchDefault {
            jobChangeStoreRequest?.cancelAndJoin()
            mutableState.update {
                it.copy(
                    selectedStoreInfo = null
                )
            }
            val query = StoreStoreReviewFilters(
                searchText = text,
                organizationId = state.value.store.organizationId,
                showWithReviews = true,
                offset = 0,
            )
            val storesReviews = replyCentralRepository.getStoreStoreReviews(query)
            mutableState.update {
                it.copy(
                    loading = false,
                    stores = storesReviews.data,
                    totalStores = storesReviews.total,
                    storeQuery = query
                )
            }
            // Selects the first match, if any; with no matches the selection stays cleared.
            storesReviews.data.firstOrNull()?.let { store ->
                onSelectStore(store.store)
            }
        }
    }

    /**
     * Loads the next page of stores and appends it, keeping the new total. Example: a query at
     * offset 40 with first 20 asks for offset 60, and afterwards storeQuery holds offset 60.
     */
    fun onFetchMoreStores() {
        screenModelScope.launchDefault {
            storeMutex.withLock {
                val query = state.value.storeQuery!!
                val newQuery = query.copy(offset = state.value.storeQuery!!.offset + state.value.storeQuery!!.first)
                val storesReviews = replyCentralRepository.getStoreStoreReviews(newQuery)
                // A search that replaced the query meanwhile wins over this page of the old one.
                if (state.value.storeQuery != query) return@withLock
                val mergedStoresReviews = state.value.stores + storesReviews.data
                mutableState.update {
                    it.copy(
                        stores = mergedStoresReviews,
                        totalStores = storesReviews.total,
                        storeQuery = newQuery
                    )
                }
            }
        }
    }
    /**
     * The outer coroutine cancels and waits for the previous fetch before starting the next, so
     * two fetches never overlap through this path. The new job is stored so onSelectStore can
     * cancel it too. It returns without fetching while no store is selected or its filters are not
     * set yet.
     */
    internal fun onFetchReviews() {
        screenModelScope.launchDefault {
            jobReviewsRequest?.cancelAndJoin()
            jobReviewsRequest = screenModelScope.launchDefault {
                val info = state.value.selectedStoreInfo ?: return@launchDefault
                if (info.filters == null) return@launchDefault
                fetchReviews()
            }
        }
    }

    /**
     * Stores the chosen range before requesting so the screen shows it at once. Then it loads
     * analytics for the selected store from startDate to endDate and puts them into
     * selectedStoreInfo.
     */
    fun onChangeAnalytics(filters: DateFilter) {
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo!!.copy(
                        analyticsDateSelected = filters
                    )
                )
            }
            val analytics = replyCentralRepository.getReviewAnalytics(
                state.value.selectedStoreInfo!!.selectedStore.id,
                startDate = filters.startDate,
                endDate = filters.endDate
            )
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo!!.copy(
                        reviewAnalytics = analytics
                    )
                )
            }
        }
    }
    /**
     * Waits for any running store load and review fetch to stop. It then replaces
     * selectedStoreInfo with a fresh one holding only the store, before loadSelectedStore fills it
     * in. Because filters is null in between, any onFetchReviews call made meanwhile returns
     * early.
     */
    fun onSelectStore(store: StoreReviewInfo) {
        screenModelScope.launchDefault {
            jobChangeStoreRequest?.cancelAndJoin()
            jobReviewsRequest?.cancelAndJoin()
            jobChangeStoreRequest = screenModelScope.launchDefault {
                mutableState.update {
                    it.copy(
                        selectedStoreInfo = SelectedStoreInfo(selectedStore = store)
                    )
                }
                loadSelectedStore(store)
            }
        }
    }

    /**
     * Requests the page after the loaded reviews and appends it. Example: filters at offset 0 with
     * limit 25 asks for offset 25; afterwards filters holds offset 25, so the next call asks for
     * 50. Each review is converted with the answering users looked up by id from
     * userAnsweredReviews.
     */
    fun onFetchMoreReviews() {
        screenModelScope.launchDefault {
            reviewsMutex.withLock {
                state.value.selectedStoreInfo!!.let { info ->
                    val filters = info.filters!!
                    val newFilters = filters.copy(
                        offset = filters.offset + filters.limit
                    )
                    val userMap = info.userAnsweredReviews.associateBy { user -> user.id }
                    val reviews = replyCentralRepository.getAllReviewsManager(newFilters).map {
                        convertToCheckInReview(it, userMap)
                    }
                    mutableState.update {
                        // A filter change or another store meanwhile wins over this page of the old list.
                        if (it.selectedStoreInfo?.filters != filters) return@update it
                        it.copy(
                            selectedStoreInfo = it.selectedStoreInfo.copy(
                                filters = newFilters,
                                reviews = it.selectedStoreInfo.reviews + reviews,
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Saves the config first and updates State only after that call returns, so a save that throws
     * leaves the old reviewConfigStore shown.
     */
    fun updateConfigStore(config: ReviewStoreConfig) {
        screenModelScope.launchDefault {
            replyCentralRepository.createOrUpdateConfigStore(config)
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo?.copy(
                        reviewConfigStore = config
                    )
                )
            }
        }
    }

    /**
     * Opens the review with edit mode and AI loading off, and seeds the reply text from the
     * review.
     */
    fun onClickReview(review: Review) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    selectedReview = review,
                    editingReply = false,
                    loadingAiReply = false,
                    textReply = review.toReplyText(),
                )
            )
        }
    }

    /**
     * Sends the new status and answer as the current user, with answeredBy MANAGER. It then swaps
     * the returned review into the list by id, selects it, reloads the reply text from it and
     * leaves edit mode.
     */
    fun onClickUpdateReview(
        review: Review,
        status: ReviewReviewStatus,
        message: String?
    ) {
        screenModelScope.launchDefault {
            val response = replyCentralRepository.updateStoreReview(
                storeId = state.value.selectedStoreInfo!!.selectedStore.id,
                reviewId = review.id,
                status = status,
                answer = message,
                userId = state.value.currentUser.id,
                answeredBy = ReviewAnsweredBy.MANAGER
            )
            // Converted without the answering-user map that onFetchMoreReviews passes.
            val convertedReview = convertToCheckInReview(response)
            val updatedReviews = state.value.selectedStoreInfo!!.reviews.map {
                if (it.id == review.id) convertedReview else it
            }
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo?.copy(
                        reviews = updatedReviews,
                        selectedReview = convertedReview,
                        editingReply = false,
                        loadingAiReply = false,
                        textReply = convertedReview.toReplyText(),
                    )
                )
            }
        }
    }

    fun openConfig() {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(configModalOpen = true)
            )
        }
    }

    fun closeConfig() {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(configModalOpen = false)
            )
        }
    }

     fun onOpenAnalyticsModal(isOpen: Boolean) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(reviewsStatsOpen = isOpen)
            )
        }
    }

    /**
     * Marks AI loading, then clears it and opens edit mode with the review's current reply text,
     * and only after both updates calls improveWithAiRequest for the review.
     */
    fun improveWithAi(review: Review) {
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo?.copy(loadingAiReply = true)
                )
            }
            mutableState.update {
                it.copy(
                    selectedStoreInfo = it.selectedStoreInfo?.copy(
                        loadingAiReply = false,
                        editingReply = true,
                        textReply = review.toReplyText()
                    )
                )
            }
            improveWithAiRequest(review)
        }
    }

    /**
     * fetchReviews runs inside this coroutine, not as jobReviewsRequest, so onSelectStore does not
     * cancel it. Afterwards the refreshed review with the same id is reopened; if it is no longer
     * in the list, the old selection stays.
     */
    fun onRefreshReview(review: Review) {
        screenModelScope.launchDefault {
            fetchReviews()
            state.value.selectedStoreInfo?.reviews?.find { it.id == review.id }?.let { onClickReview(it) }
        }
    }

    /**
     * Clears the open review and any unsaved reply text.
     */
    fun closeReview() {
        mutableState.update {
            it.copy(selectedStoreInfo = it.selectedStoreInfo?.copy(selectedReview = null, editingReply = false, textReply = null))
        }
    }

    /**
     * Drops the edited text by restoring it from the review.
     */
    fun onCancelUpdate(review: Review) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    editingReply = false, textReply = review.toReplyText()
                )
            )
        }
    }

    /**
     * Keeps the text being typed; nothing is sent until onClickUpdateReview.
     */
    fun onUpdateReply(text: String) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    textReply = text
                )
            )
        }
    }

    fun onUpdateReview(review: Review) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    editingReply = true,
                    textReply = review.toReplyText()
                )
            )
        }
    }

    /**
     * Updates the shown type selection. Once filters exist, it also puts the same types into
     * filters with offset back to 0, so paging restarts from the first page. While filters is
     * still null, only reviewTypesFilter changes. The debounced collector in init watches these
     * lists.
     */
    fun setReviewFilter(reviewTypeFilter: List<ReviewReviewTypes>) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    reviewTypesFilter = reviewTypeFilter,
                    filters = it.selectedStoreInfo.filters?.copy(
                        types = reviewTypeFilter,
                        offset = 0
                    )
                )
            )
        }
    }

    /**
     * Works like setReviewFilter for star ratings. Example: stars [4, 5] with filters at offset 50
     * leave starsFilter [4, 5] and filters with ratings [4, 5] at offset 0.
     */
    fun setSelectedStars(stars: List<Int>) {
        mutableState.update {
            it.copy(
                selectedStoreInfo = it.selectedStoreInfo?.copy(
                    starsFilter = stars,
                    filters = it.selectedStoreInfo.filters?.copy(
                        ratings = stars,
                        offset = 0
                    )
                )
            )
        }
    }
}

/**
 * Inside the class, the inherited protected mutableState wins over this extension, so there is no
 * loop. Code elsewhere in the module cannot reach the protected member, so it resolves to this
 * extension and gets the same flow through mutableStateFlow.
 */
internal val ReviewsManagerDashboardScreenModel.mutableState get() = mutableStateFlow
