/*
 * Runs a multi-step flow for one store that lets a user teach the AI which reviews and replies to
 * learn from, then choose a reply method. The mode field in state decides which loader fills the
 * screen. The init block watches that field, so any code that changes the mode also triggers the
 * next load. User actions toggle selections, edit replies and move the mode forward.
 * onGenerateReplies saves the reply config, sends the chosen reviews and emits a one-shot event to
 * leave the screen.
 */
package com.ralrovio.reply.central.teach

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.AcTrainingReviews
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.reply.central.teach.TeachAiScreen.Mode
import com.ralrovio.reply.central.teach.TeachAiScreen.ReplyMethod

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class TeachAiScreenModel(
    store: Store,
    mode: Mode,
    private val replyCentralRepository: ReplyCentralRepository
) : StateScreenModel<TeachAiScreenModel.State>(
    State(
        store,
        mode = mode
    )
) {

    /**
     * This flow has no replay. An event emitted while nothing collects eventsFlow is lost. While a
     * collector is active, emit suspends until the event is delivered.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()


    init {
        // Reload the screen content whenever the mode changes
        screenModelScope.launchDefault {
            // The StateFlow emits its current value first, so the starting mode triggers the first
            // load. distinctUntilChanged reruns a loader only when the mode really changes.
            // Collection is sequential: if initTeachComponent switches the mode to FINALIZE,
            // initReTeachComponent runs only after the first loader returns.
            state.map { it.mode }.distinctUntilChanged().collect { mode ->
                when (mode) {
                    Mode.TEACH -> initTeachComponent(state.value.store.id)
                    Mode.FINALIZE -> initReTeachComponent(state.value.store.id)
                    Mode.SETUP -> initSetupComponent(state.value.store.id)
                }
            }
        }
        // This runs in parallel with the mode loaders and only fills the page and social config
        // fields.
        screenModelScope.launchDefault {
            val socialMediaConfigStore =
                replyCentralRepository.getSocialMediaConfigStore(store.id)
            val pageId = socialMediaConfigStore?.pageId ?: ""
            val page = replyCentralRepository.getSocialMediaPage(pageId)
            mutableState.update { it.copy(reviewPage = page, socialMediaConfigStore = socialMediaConfigStore) }
        }

    }

    /**
     * selectedReviews holds Review ids. In TEACH mode these are store review ids; in FINALIZE mode
     * they are training ids.
     */
    data class State(
        val store: Store,
        val listenConfigStoreStatus: Boolean = false,
        val mode: Mode = Mode.TEACH,
        val loading: Boolean = true,
        val reviewConfigStore: ReviewStoreConfig? = null,
        val reviews: List<Review> = emptyList(),
        val selectedReviews: List<String> = emptyList(),
        val reviewPage: SocialMediaPage? = null,
        val replyMethod: ReplyMethod? = null,
        val socialMediaConfigStore: SocialMediaConfigStore? = null
    )

    /**
     * isLocal is true only for training entries built by initReTeachComponent.
     */
    data class Review(
        val id: String,
        val stars: Int,
        val image: String,
        val isLocal: Boolean = false,
        val name: String,
        val review: String,
        val reply: String
    )


    sealed class Events {

        data object OnNextScreen : Events()
    }

    suspend fun initTeachComponent(storeId: Int) {
        // Clearing reviews first keeps the previous mode's list from showing while the new one
        // loads.
        mutableState.update { it.copy(loading = true, reviews = emptyList()) }
        replyCentralRepository.refreshReviews(storeId)
        val configStore = replyCentralRepository.getSocialMediaConfigStore(storeId)
        val selectedReviews = replyCentralRepository.getAssignedReviewsStore(storeId)
        val reviews = replyCentralRepository.searchStoreReviewsByPageId(configStore!!.pageId!!)
            .filter { it.active && it.replyInfo != null && !it.comment.isNullOrBlank() }
            .map {
            Review(
                it.id,
                it.rating,
                it.reviewerInfo!!.photoUrl!!,
                name = it.reviewerInfo!!.name,
                review = it.comment ?: "",
                reply = it.replyInfo?.response ?: ""
            )
        }
        // With fewer than five usable reviews the teaching step is skipped
        if (reviews.size >= 5) {
            mutableState.update { it.copy(loading = false, reviews = reviews, selectedReviews = selectedReviews) }
        } else {
            // loading stays true here. The mode change makes the collector run
            // initReTeachComponent. For example, four usable reviews give fewer than five, so the
            // screen goes straight to FINALIZE.
            mutableState.update { it.copy(mode = Mode.FINALIZE) }
        }
    }

    suspend fun initReTeachComponent(storeId: Int) {
        mutableState.update { it.copy(loading = true, reviews = emptyList()) }
        // The Phase1 request expects a Phase1 response, so any other response type fails the cast.
        val trainingReviewsWithResponse = replyCentralRepository.trainStoreReviews(
            AcTrainingAiRequest.Phase1(storeId)
        ) as AcTrainingAiResponse.Phase1
        val reviews = trainingReviewsWithResponse.trainingStores.map {
            Review(
                it.trainingId,
                it.rating,
                "images/ac-icon.png",
                true,
                "",
                it.comment,
                it.response
            )
        }
        // The initial selection comes from the server's selected flag on each training entry.
        val selectedReviews = trainingReviewsWithResponse.trainingStores.filter { it.selected }
            .map { it.trainingId }
        mutableState.update {
            it.copy(loading = false, reviews = reviews, selectedReviews = selectedReviews)
        }

    }


    suspend fun initSetupComponent(storeId: Int) {
        val reviewConfigStore =
            replyCentralRepository.getReviewConfigStore(storeId)
        // A true requireAuthorization maps to AUTO_GENERATION. A false value, or a missing config,
        // maps to FULLY_AUTOMATED.
        val method =
            if (reviewConfigStore?.requireAuthorization == true) ReplyMethod.AUTO_GENERATION else ReplyMethod.FULLY_AUTOMATED
        // Unlike the other loaders, this one leaves the loading flag as it was.
        mutableState.update {
            it.copy(
                reviewConfigStore = reviewConfigStore,
                replyMethod = method
            )
        }
    }


    fun onSelectReview(id: String) {
        mutableState.update {
            it.copy(
                selectedReviews = if (it.selectedReviews.contains(id)) it.selectedReviews - id
                else it.selectedReviews + id
            )
        }
    }

    fun onApproveNewReply(id: String, newReply: String) {
        mutableState.update {
            it.copy(
                reviews = it.reviews.map {
                    if (it.id == id) it.copy(reply = newReply) else it
                },
                selectedReviews = if (it.selectedReviews.contains(id)) it.selectedReviews - id
                else it.selectedReviews + id
            )
        }
    }

    fun onGenerateReplies() {
        screenModelScope.launchDefault {
            mutableState.update { it.copy(loading = true) }
            // This needs reviewConfigStore, which initSetupComponent loads. requireAuthorization
            // becomes true only when AUTO_GENERATION is chosen.
            val newConfig =
                state.value.reviewConfigStore!!.copy(requireAuthorization = state.value.replyMethod == ReplyMethod.AUTO_GENERATION)
            replyCentralRepository.createOrUpdateConfigStore(newConfig)

            // Selected ids are mapped back to their reviews in selection order, and each review's
            // current reply is sent. This includes replies edited through onApproveNewReply.
            val selectedReviews = state.value.let { myState ->
                val reviewByIdMap = myState.reviews.associateBy { it.id }
                myState.selectedReviews.map {
                    val myReview = reviewByIdMap[it]!!
                    AcTrainingReviews(trainingId = myReview.id, response = myReview.reply)
                }
            }
            replyCentralRepository.trainStoreReviews(
                AcTrainingAiRequest.Phase2(
                    selectedReviews,
                    state.value.store.id
                )
            )
            // The event is emitted only after both repository calls return. loading is not reset
            // here.
            eventsMutableFlow.emit(Events.OnNextScreen)
        }
    }

    fun onSelectMethod(method: ReplyMethod) {
        mutableState.update { it.copy(replyMethod = method) }
    }

    fun onFinalize() {
        screenModelScope.launchDefault {
            val currentState = state.value
            // In TEACH mode the selection is saved and the mode then moves to FINALIZE. In
            // FINALIZE mode the mode moves to SETUP without saving anything. SETUP mode throws.
            when (currentState.mode) {
                Mode.TEACH -> {
                    replyCentralRepository.assignReviewStores(currentState.store.id, currentState.selectedReviews)
                }
                Mode.FINALIZE -> {
                    mutableState.update { it.copy(mode = Mode.SETUP) }
                    return@launchDefault
                }
                else -> throw IllegalArgumentException("")
            }
            // Only the TEACH branch reaches this line. The new mode makes the collector load the
            // training replies.
            mutableState.update { it.copy(mode = Mode.FINALIZE) }
        }

    }
}
