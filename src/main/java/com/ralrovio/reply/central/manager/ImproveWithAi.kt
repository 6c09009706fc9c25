/*
 * Asks the repository for an AI-written reply to one review, based on the reply text held in
 * state. It marks the state as loading and editing first, then clears the loading flag, and raises
 * an error notification whenever the reply comes back blank.
 */
package com.ralrovio.reply.central.manager

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.Review
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.AcTrainingReviewType
import com.ralrovio.checkin.server.model.review.ReviewAiRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun ReviewsManagerDashboardScreenModel.improveWithAiRequest(review: Review) {
    val storeInfo = state.value.selectedStoreInfo
    // Copies the snapshot read above rather than the current value, so the flags are set on that
    // snapshot.
    mutableState.update {
        it.copy(
            selectedStoreInfo = storeInfo?.copy(
                loadingAiReply = true,
                editingReply = true
            )
        )
    }
    // Any failure yields an empty string: a response that is not Phase3, no responses, a thrown
    // exception, or a missing store, since checkNotNull throws inside the try.
    val reply = try {
        (replyCentralRepository.trainStoreReviews(
            AcTrainingAiRequest.Phase3(
                reviewsRequest = listOf(
                    ReviewAiRequest(
                        review = storeInfo?.textReply,
                        id = review.id
                    )
                ),
                reviewType = AcTrainingReviewType.SOCIAL_MEDIA,
                storeId = checkNotNull(storeInfo).selectedStore.id
            )
        ) as? AcTrainingAiResponse.Phase3)?.responses?.firstOrNull()?.response ?: ""
    } catch (e: Exception) {
        // Rethrown so coroutine cancellation still propagates instead of becoming an error
        // notification.
        if (e is CancellationException) throw e
        println(e)
        ""
    }
    // Built on the current state, so changes made meanwhile stay; editingReply stays true. A failed
    // or empty reply keeps the text, and only the review still selected takes the reply.
    mutableState.update {
        it.copy(
            selectedStoreInfo = it.selectedStoreInfo?.copy(
                textReply = if (reply.isBlank() || it.selectedStoreInfo.selectedReview?.id != review.id) it.selectedStoreInfo.textReply else reply,
                loadingAiReply = false
            )
        )
    }
    // A nonblank reply for a review that is no longer selected is dropped silently, with no
    // notification.
    if (reply.isBlank()) {
        eventsMutableFlow.emit(
            ReviewsManagerDashboardScreenModel.Events.Notification(
                title = MR.strings.something_went_wrong_oops.localized(),
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                type = NotificationType.ERROR,
            ),
        )
    }
}
