/*
 * Asks the repository to rewrite the current reply text with AI for one review, and stores the
 * result in the dashboard model's state. improve() sets loadingAiReply, builds a Phase3 request
 * from the state's textReply and store, then writes the first response back and clears the flag. A
 * blank result emits an error notification event instead. It reads and writes the model's
 * mutableState and eventsMutableFlow directly.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.AcTrainingReviewType
import com.ralrovio.checkin.server.model.review.ReviewAiRequest
import kotlinx.coroutines.flow.update

internal class ReplyCentralDashboardScreenModelImproveWithAi(
    private val model: ReplyCentralDashboardScreenModel,
    private val review: Review,
) {
    suspend fun improve() {
        model.mutableState.update { it.copy(loadingAiReply = true) }
        // Any failure falls back to an empty reply, reported below as an error notification
        val improvedReply = try {
            // The state is read after the loading flag is set, so the request uses the reply text
            // that was present when improvement began.
            val stateToUse = model.state.value
            val request = AcTrainingAiRequest.Phase3(
                listOf(
                    ReviewAiRequest(
                        review = stateToUse.textReply,
                        id = review.id,
                    ),
                ),
                reviewType = AcTrainingReviewType.SOCIAL_MEDIA,
                storeId = stateToUse.store.id,
            )
            // A response of another type, an empty response list or a null response each yield an
            // empty string.
            val response = model.replyCentralRepository.trainStoreReviews(request)
            (response as? AcTrainingAiResponse.Phase3)?.responses?.firstOrNull()?.response ?: ""
        } catch (_: Exception) {
            ""
        }
        // Clears the improving flag whether or not the request succeeded; an empty result, or
        // another review selected meanwhile, keeps the current text.
        model.mutableState.update { it.copy(loadingAiReply = false, textReply = if (improvedReply.isBlank() || it.selectedReview?.id != review.id) it.textReply else improvedReply) }
        // The check uses the result rather than the state, so a failed request still notifies even
        // when another review is now selected.
        if (improvedReply.isBlank()) {
            model.eventsMutableFlow.emit(
                ReplyCentralDashboardScreenModel.Events.Notification(
                    message = MR.strings.notifications_unexpected_error_occurred.localized(),
                    title = MR.strings.something_went_wrong_oops.localized(),
                    type = NotificationType.ERROR,
                ),
            )
        }
    }
}
