/*
 * Drives a screen that links a store to a Google Business account and a business page, and handles
 * a contact form for requesting that connection. The state flow is observed inside the model: when
 * listenConfigStoreStatus turns on, the store's social media config is fetched again, and the
 * result decides the connection step, loads the page list or starts reviews. The browser sign-in,
 * page selection, form submission and CPR verification all write to the same State. One-off
 * navigation requests go out through eventsFlow.
 */
package com.ralrovio.reply.central.connection

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaProviderType
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.replycentral.BusinessPage
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.coroutines.launchDefault
import java.awt.Desktop
import java.net.URI
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * The initial State is built from the given user and store, and every other field starts at its
 * default, so loading starts as true.
 */
class ConnectAccountScreenModel(
    user: User,
    store: Store,
    internal val replyCentralRepository: ReplyCentralRepository
) : StateScreenModel<ConnectAccountScreenModel.State>(State(user = user, store = store)) {

    /**
     * Navigation requests the screen must act on once, as opposed to state it redraws.
     */
    sealed class Events {
        data object NextScreen : Events()
        data object ReviewsDashboard : Events()
    }

    data class State(
        val user: User,
        val store: Store,
        val name: String = "",
        val email: String = "",
        val phoneNumber: String = "",
        val listenConfigStoreStatus: Boolean = false,
        val validName: ErrorStatus = ErrorStatus.NONE,
        val validPhoneNumber: ErrorStatus = ErrorStatus.NONE,
        val validEmail: ErrorStatus = ErrorStatus.NONE,
        val formStatus: FormStatus = FormStatus.NONE,
        val loading: Boolean = true,
        val errorMessage: String = "",
        val connectAccountStatus: ConnectAccountStatus? = null,
        val socialMediaConfigStore: SocialMediaConfigStore? = null,
        val organizationConfig: ReviewOrganizationConfig? = null,
        val businessPages: List<BusinessPage> = emptyList(),
        val businessPage: BusinessPage? = null,
        val loadingPages: Boolean = false,
        val isCprSetupLoading: Boolean = false,
        val errorCprConnection: Boolean = false
    )

    enum class FormStatus { NONE, LOADING, SUCCESS }

    /**
     * Created with no replay and no buffer, so emit waits for current collectors, and an event
     * emitted while nothing collects is lost.
     */
    internal val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Both collectors start before initComponent runs, so state changes made during setup are
     * already observed.
     */
    init {
        screenModelScope.launchDefault {
            /** Re-check the config store whenever listening is turned on */
            state
                .map { it.listenConfigStoreStatus }
                .distinctUntilChanged()
                .collect { listen ->
                    if (listen) validateConfigStoreStatus(state.value.store.id)
                }
        }
        screenModelScope.launchDefault {
            MappedStatusFlow(state).distinctUntilChanged().collect(ConnectAccountStatusCollector(this@ConnectAccountScreenModel))
        }
        initComponent(store)
    }

    /**
     * MutableStateFlow.update may run the function more than once if updates race, so the function
     * should only compute a new State.
     */
    internal fun updateState(function: (State) -> State) = mutableState.update(function)

    fun initComponent(store: Store) {
        screenModelScope.launchDefault {
            initComponentBody(store)
        }
    }


    /**
     * Fetches the store's config and either moves to page selection for a newly seen account, or
     * maps the repository's status to a step.
     */
    fun validateConfigStoreStatus(storeId: Int) {
        screenModelScope.launchDefault {
            replyCentralRepository.getSocialMediaConfigStore(storeId).let { configStore ->
                // A result that arrives when no longer listening (a page was picked meanwhile) changes nothing.
                if (!state.value.listenConfigStoreStatus) return@let
                System.out.println("Account selected ${configStore?.accountId} ${state.value.socialMediaConfigStore?.accountId}")
                // The account counts as new only if it differs from the one already held. The page
                // list is fetched first, and only when the screen already shows SELECT_PAGE.
                if (configStore != null && configStore.accountId != state.value.socialMediaConfigStore?.accountId) {
                    if (state.value.connectAccountStatus == ConnectAccountStatus.SELECT_PAGE)
                        getInitPages(configStore)
                    mutableState.update { screenState ->
                        screenState.copy(
                            loading = false,
                            connectAccountStatus = ConnectAccountStatus.SELECT_PAGE,
                            socialMediaConfigStore = configStore
                        )
                    }
                } else {
                    // Reached when the config is null or still has the same account, so the
                    // repository derives the status from it.
                    val status = replyCentralRepository.socialMediaConfigStatus(configStore, null)
                    getScreenStatus(status)?.let { loadStatus ->
                        if (loadStatus != ConnectAccountStatus.ACCOUNT_CONNECTED) {
                            mutableState.update { screenState ->
                                screenState.copy(
                                    listenConfigStoreStatus = SocialMediaCheckInStatus.MISSING_SETUP != status,
                                    loading = false,
                                    connectAccountStatus = loadStatus,
                                    socialMediaConfigStore = configStore
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For READY_TO_REVIEWS this sends NextScreen as a side effect and returns null, so callers
     * skip their state update.
     */
    internal fun getScreenStatus(
        status: SocialMediaCheckInStatus
    ): ConnectAccountStatus? = when (status) {
        SocialMediaCheckInStatus.MISSING_PAGE -> ConnectAccountStatus.SELECT_PAGE
        SocialMediaCheckInStatus.MISSING_ACCOUNT -> ConnectAccountStatus.ACCOUNT_NOT_CONNECTED
        SocialMediaCheckInStatus.MISSING_SETUP -> ConnectAccountStatus.ACCOUNT_CONNECTED
        SocialMediaCheckInStatus.READY_TO_REVIEWS -> {
            onStartReviews()
            null
        }
    }

    /**
     * Refreshes the store's pages on the server side, then reads every page for the account in
     * batches of 50 offsets.
     */
    suspend fun getInitPages(socialMediaConfigStore: SocialMediaConfigStore) {
        mutableState.update { currentState ->
            currentState.copy(
                loadingPages = true
            )
        }
        replyCentralRepository.refreshPages(socialMediaConfigStore.storeId)
        var offset = 0
        val limit = 50
        var pages = mutableListOf<BusinessPage>()
        var hasMorePages = true
        // For 120 pages the calls return 50, 50 and 20. The short batch ends the loop at offset
        // 120. For exactly 100, a fourth call returns 0 and stops it.
        while (hasMorePages) {
            val result = replyCentralRepository.getPages(
                accountId = socialMediaConfigStore.accountId,
                limit = limit,
                offset = offset
            )
                .map { page ->
                    BusinessPage(
                        id = page.id!!,
                        name = page.name,
                        address = page.address,
                        hasAssignedStores = page.assignedStores.orEmpty().isNotEmpty()
                    )
                }
            pages.addAll(result)
            if (result.size < limit) hasMorePages = false
            offset += result.size
        }
        // Taken from the unmodified list, so the selected page keeps its original
        // hasAssignedStores flag.
        val connectedPage = pages.firstOrNull { it.id == socialMediaConfigStore.pageId }
        mutableState.update { currentState ->
            currentState.copy(
                businessPages = pages.map { page ->
                    if (page.id == socialMediaConfigStore.pageId) page.copy(hasAssignedStores = false) else page
                },
                businessPage = connectedPage,
                loadingPages = false
            )
        }
    }

    /**
     * The three error setters record validity decided by the caller, and validateForm later reads
     * these values.
     */
    fun onNameError(value: ErrorStatus) {
        mutableState.update { state ->
            state.copy(
                validName = value
            )
        }
    }


    fun onEmailError(value: ErrorStatus) {
        mutableState.update { state ->
            state.copy(
                validEmail = value
            )
        }
    }

    fun onPhoneError(value: ErrorStatus) {
        mutableState.update { state ->
            state.copy(
                validPhoneNumber = value
            )
        }
    }

    /**
     * Editing any field clears the form-level error message. The field's own validity is left
     * unchanged.
     */
    fun onNameChange(value: String) {
        mutableState.update { state ->
            state.copy(
                name = value,
                errorMessage = ""
            )
        }
    }

    fun onPhoneChange(value: String) {
        mutableState.update { state ->
            state.copy(
                phoneNumber = value,
                errorMessage = ""
            )
        }
    }

    fun onEmailChange(value: String) {
        mutableState.update { state ->
            state.copy(
                email = value,
                errorMessage = ""
            )
        }
    }

    /**
     * Setting listen to true first makes the init collector re-check the config store while the
     * user signs in.
     */
    fun connectGoogleBusinessAccount() {
        screenModelScope.launchDefault {
            mutableState.update { currentState ->
                currentState.copy(listenConfigStoreStatus = true)
            }
            // A random UUID serves as the challenge code for this sign-in attempt, tied to the
            // store and provider.
            val code = UUID.randomUUID().toString()
            val socialMediaAuthChallengeCode = SocialMediaAuthChallengeCode(
                state.value.store.id,
                SocialMediaProviderType.GOOGLE_BUSINESS,
                code,
                createdAt = Clock.System.now()
            )
            /** Create google business verification, register code, create url and open it */
            val url = replyCentralRepository.verifyAndGetUrlAuthCode(socialMediaAuthChallengeCode)
            // Opens the URL in the system's default browser.
            Desktop.getDesktop().browse(URI(url))
        }
    }

    /**
     * FormStatus goes LOADING, then SUCCESS after the request, or back to NONE if validation
     * fails.
     */
    fun onSubmitPermissionsRequest() {
        screenModelScope.launch {
            try {
                mutableState.update { currentState ->
                    currentState.copy(
                        formStatus = FormStatus.LOADING,
                        errorMessage = ""
                    )
                }
                if (validateForm()) {
                    replyCentralRepository.requestGoogleAccountConnection(
                        name = state.value.name,
                        email = state.value.email,
                        phone = state.value.phoneNumber,
                        store_id = state.value.store.id,
                        user_id = state.value.user.id
                    )

                    mutableState.update { currentState ->
                        currentState.copy(
                            formStatus = FormStatus.SUCCESS
                        )
                    }
                } else mutableState.update { currentState ->
                    currentState.copy(
                        formStatus = FormStatus.NONE
                    )
                }
            } catch (e: Exception) {
                println("KB - error: ${e.message ?: e.stackTraceToString()}")
                mutableState.update { currentState ->
                    currentState.copy(
                        formStatus = FormStatus.NONE,
                        errorMessage = AR.strings.reviews_not_connected_account_form_error.localized()
                    )
                }
            }
        }
    }

    /**
     * Builds the new validity flags on a copy and writes them to state only once, together with
     * the matching error message.
     */
    private fun validateForm(): Boolean {
        var updateState = state.value
        // Name and email pass only if a caller already marked them SUCCESS, so NONE counts as FAIL
        // here.
        if (state.value.validName != ErrorStatus.SUCCESS) updateState = updateState.copy(
            validName = ErrorStatus.FAIL
        )
        if (state.value.validEmail != ErrorStatus.SUCCESS) updateState = updateState.copy(
            validEmail = ErrorStatus.FAIL
        )

        // Phone is checked here only if it is still NONE. A 7-character number such as 5551234
        // passes and a 6-character one fails. A result set earlier through onPhoneError is kept as
        // is.
        updateState = updateState.copy(
            validPhoneNumber = if (state.value.validPhoneNumber == ErrorStatus.NONE) {
                if (state.value.phoneNumber.length in 7..15) ErrorStatus.SUCCESS else ErrorStatus.FAIL
            } else state.value.validPhoneNumber
        )

        return if (updateState.validName == ErrorStatus.SUCCESS && updateState.validEmail == ErrorStatus.SUCCESS && updateState.validPhoneNumber == ErrorStatus.SUCCESS) {
            mutableState.update { currentState ->
                currentState.copy(
                    validName = updateState.validName,
                    validPhoneNumber = updateState.validPhoneNumber,
                    validEmail = updateState.validEmail,
                    errorMessage = ""
                )
            }
            true
        } else {
            mutableState.update { currentState ->
                currentState.copy(
                    validName = updateState.validName,
                    validPhoneNumber = updateState.validPhoneNumber,
                    validEmail = updateState.validEmail,
                    errorMessage = AR.strings.reviews_not_connected_account_form_incomplete.localized()
                )
            }
            false
        }
    }

    /**
     * Runs in its own coroutine, so callers such as getScreenStatus don't wait for collectors.
     */
    fun onStartReviews() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(Events.NextScreen)
        }
    }

    /**
     * Turning listening off and then on again re-triggers the config check, because the collector
     * skips only repeated values.
     */
    fun desactivateListen() {
        mutableState.update { currentState ->
            currentState.copy(listenConfigStoreStatus = false)
        }
    }

    /**
     * Sets the connection step directly, with no check against the config state.
     */
    fun goToStep(step: ConnectAccountStatus) {
        screenModelScope.launchDefault {
            mutableState.update { currentState ->
                currentState.copy(connectAccountStatus = step)
            }
        }
    }

    /**
     * Stops listening and shows the page as connected before the server update, so a config check
     * still in flight changes nothing.
     */
    fun onSelectBusinessPage(businessPage: BusinessPage) {
        screenModelScope.launchDefault {
            mutableState.update { currentState ->
                currentState.copy(
                    listenConfigStoreStatus = false,
                    connectAccountStatus = ConnectAccountStatus.ACCOUNT_CONNECTED,
                    socialMediaConfigStore = state.value.socialMediaConfigStore?.copy(pageId = businessPage.id),
                    businessPage = businessPage,
                )
            }
            replyCentralRepository.updateSocialMediaPage(state.value.store.id, businessPage.id)
        }
    }

    /**
     * On success, ReviewsDashboard is emitted and isCprSetupLoading stays true. Any Throwable
     * clears loading and raises the error flag.
     */
    fun connectCprAccount() {
        screenModelScope.launchDefault {
            try {
                mutableState.update {
                    it.copy(
                        isCprSetupLoading = true,
                        errorCprConnection = false
                    )
                }
                replyCentralRepository.verifyCprStorePage(state.value.store.id)
                eventsMutableFlow.emit(Events.ReviewsDashboard)
            } catch (e: Throwable) {
                mutableState.update {
                    it.copy(
                        isCprSetupLoading = false,
                        errorCprConnection = true
                    )
                }
            }
        }
    }

    /**
     * Clears both CPR flags, returning to the state before any connection attempt.
     */
    fun goToWelcomeCpr() {
        mutableState.update {
            it.copy(
                isCprSetupLoading = false,
                errorCprConnection = false
            )
        }
    }
}
