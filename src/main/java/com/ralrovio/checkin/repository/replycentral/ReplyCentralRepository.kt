/*
 * Declares the review module's backend. It covers social-media page connection, organization and
 * store configuration, review listing, replying and analytics, AI reply training, notification
 * settings, review-request recipients and customer CSV import. Every call except
 * socialMediaConfigStatus suspends, so it must run in a coroutine. Main.kt provides a single
 * object as this repository through LocalReplyCentralRepository. Dates here are
 * kotlin.time.Instant, while the module's models use kotlinx.datetime.Instant, so callers convert
 * between them.
 */
package com.ralrovio.checkin.repository.replycentral

import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.AvailableImportContact
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewImprovementAiResult
import com.adcentral.client.model.review.ReviewInfoStore
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewResult
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.model.replycentral.EmailQueueItem
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.CsvUser
import kotlin.time.Instant

/**
 * The review service as the module sees it. Store ids are Int, user, review and page ids String.
 * Calls without a store or organization parameter work for the signed-in store and organization.
 */
interface ReplyCentralRepository {
    /**
     * A null result comes back as is; socialMediaConfigStatus accepts null for both of its
     * configs.
     */
    suspend fun getSocialMediaConfigStore(storeId: Int): SocialMediaConfigStore?

    /** Local logic, no server call. */
    fun socialMediaConfigStatus(
        configSocialMediaStore: SocialMediaConfigStore?,
        configReviewStore: ReviewStoreConfig?
    ): SocialMediaCheckInStatus

    /**
     * Returns nothing; read the pages afterwards through getPages or getSocialMediaPage.
     */
    suspend fun refreshPages(storeId: Int)
    /**
     * limit comes before offset here, the reverse of getReviewsRecipientClient, so calls that pass
     * arguments by position must watch the order.
     */
    suspend fun getPages(accountId: String?, limit: Int, offset: Int): List<SocialMediaPage>
    /**
     * Exchanges the challenge code for a plain String result.
     */
    suspend fun verifyAndGetUrlAuthCode(challengeCode: SocialMediaAuthChallengeCode): String
    /**
     * The parameters store_id and user_id are snake case, unlike the rest of this interface, so
     * named arguments must use these exact spellings.
     */
    suspend fun requestGoogleAccountConnection(name: String, email: String, phone: String, store_id: Int, user_id: String)
    suspend fun updateSocialMediaPage(storeId: Int, pageId: String)

    /** Throws when the page can't be verified. */
    suspend fun verifyCprStorePage(storeId: Int)
    /**
     * Looks a page up by id alone, while getReviewPage also takes a store id and accepts a null
     * page id.
     */
    suspend fun getSocialMediaPage(pageId: String): SocialMediaPage?
    suspend fun getReviewPage(pageId: String?, storeId: Int): SocialMediaPage?
    suspend fun selectOrUpdateConfigOrganization(config: ReviewOrganizationConfig): ReviewOrganizationConfig
    /**
     * The organization config takes an explicit organization id, but getOrganizationUsers takes
     * none and works for the signed-in organization.
     */
    suspend fun getReviewOrganizationConfig(organizationId: Int): ReviewOrganizationConfig?
    suspend fun getReviewConfigStore(storeId: Int): ReviewStoreConfig?
    suspend fun createOrUpdateConfigStore(config: ReviewStoreConfig)
    /**
     * Takes no parameters, so it always refers to the signed-in organization.
     */
    suspend fun getOrganizationUsers(): List<User>
    suspend fun getUserAnsweredReviews(storeId: Int): List<User>
    /**
     * Store and manager listings take different filter types but return the same ReviewStoreReview
     * list.
     */
    suspend fun getAllReviews(filters: ReviewFilters): List<ReviewStoreReview>
    suspend fun getAllReviewsManager(filters: ReviewFiltersManager): List<ReviewStoreReview>
    /**
     * Unlike the two calls above, this one returns a StoreStoreReviewResult rather than a plain
     * list.
     */
    suspend fun getStoreStoreReviews(filters: StoreStoreReviewFilters): StoreStoreReviewResult
    suspend fun getReviewInfoStore(storeId: Int): ReviewInfoStore
    /**
     * answer may be null, so a status can be sent without any reply text; the result is a
     * ReviewStoreReview.
     */
    suspend fun updateStoreReview(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        answer: String?,
        userId: String,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview

    suspend fun getReviewImprovementAiResults(storeId: Int, reviewId: String): ReviewImprovementAiResult
    /**
     * socialMediaPageId has a default but comes before the required dates, so callers that leave
     * it out must name startDate and endDate.
     */
    suspend fun getReviewAnalytics(
        storeId: Int,
        socialMediaPageId: String? = null,
        startDate: Instant,
        endDate: Instant
    ): ReviewAnalytic

    /**
     * Returns nothing; fetch the reviews with one of the listing calls afterwards.
     */
    suspend fun refreshReviews(storeId: Int)
    /**
     * Returns review ids as Strings; assignReviewStores takes the same kind of id list.
     */
    suspend fun getAssignedReviewsStore(storeId: Int): List<String>
    suspend fun searchStoreReviewsByPageId(pageId: String): List<ReviewReview>
    suspend fun assignReviewStores(storeId: Int, reviewIds: List<String>)
    /**
     * Takes one AcTrainingAiRequest phase and returns the AcTrainingAiResponse case of the same
     * name, which the caller has to match.
     */
    suspend fun trainStoreReviews(request: AcTrainingAiRequest): AcTrainingAiResponse
    /**
     * A null result comes back as is; the update call takes a non-null config.
     */
    suspend fun getReviewStoreConfigNotifications(storeId: Int): ReviewStoreConfigNotifications?
    suspend fun updateStoreConfigNotification(config: ReviewStoreConfigNotifications)
    /**
     * The SMS, email and website configs each have their own update call and return nothing.
     */
    suspend fun updateReviewSmsConfig(config: ReviewSmsConfig)
    suspend fun updateReviewEmailConfig(config: ReviewEmailConfig)
    suspend fun updateReviewWebsiteConfig(config: ReviewWebsiteConfig)

    /** Recipients of the signed-in store; empty [originTypes] means all. */
    suspend fun getReviewsRecipientClient(
        startDate: Instant,
        endDate: Instant,
        offset: Int,
        limit: Int,
        originTypes: List<ReviewRecipientOriginLocationTypes>,
        searchText: String
    ): List<ReviewRecipientClient>

    /** Review-request emails of the store not sent yet. */
    suspend fun getEmailQueue(storeId: Int): List<EmailQueueItem>

    /**
     * Returns a non-null AvailableImportContact for the store.
     */
    suspend fun getAvailableImportContact(storeId: Int): AvailableImportContact
    /**
     * Upload may return null, while validateCustomersCsv always returns a list of the same
     * NewCsvUser type.
     */
    suspend fun uploadCustomerCsv(storeId: Int, contacts: List<CsvUser.NewCsvUser>): List<CsvUser.NewCsvUser>?
    suspend fun validateCustomersCsv(storeId: Int, newCustomersData: List<CsvUser.NewCsvUser>): List<CsvUser.NewCsvUser>

    /** Forgets the locally remembered CSV path. */
    suspend fun removeFilePath()
}
