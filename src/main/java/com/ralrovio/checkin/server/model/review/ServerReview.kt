/*
 * Request and response types for AI reply training, which runs in three phases. Phase 1 sends a
 * store id and gets back the store's training reviews, each with a selected flag. Phase 2 sends
 * trainingId/response pairs and gets a response with no data. Phase 3 sends id/review pairs of one
 * review type and gets back an optional list of id/response pairs.
 */
package com.ralrovio.checkin.server.model.review

enum class AcTrainingReviewType { SOCIAL_MEDIA }

data class AcTrainingReviews(val trainingId: String, val response: String)

data class ReviewAiRequest(val id: String, val review: String?)

sealed class AcTrainingAiRequest {
    data class Phase1(val storeId: Int) : AcTrainingAiRequest()
    data class Phase2(val reviews: List<AcTrainingReviews>, val storeId: Int) : AcTrainingAiRequest()
    data class Phase3(
        val reviewsRequest: List<ReviewAiRequest>,
        val reviewType: AcTrainingReviewType,
        val storeId: Int,
    ) : AcTrainingAiRequest()
}

data class AcTrainingStoreReview(
    val trainingId: String,
    val rating: Int,
    val comment: String,
    val response: String,
    val selected: Boolean,
)

data class ReviewAiResponse(val id: String, val response: String?)

sealed class AcTrainingAiResponse {
    data class Phase1(val trainingStores: List<AcTrainingStoreReview>) : AcTrainingAiResponse()
    data object Phase2 : AcTrainingAiResponse()
    /**
     * responses can be null, which is a different case from an empty list.
     */
    data class Phase3(val responses: List<ReviewAiResponse>?) : AcTrainingAiResponse()
}
