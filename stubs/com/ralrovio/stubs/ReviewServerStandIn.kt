// Stand-in for the review service's server (reviews, configs, Google Business link, recipients, tickets): in memory, seeded from stubs/data.
@file:OptIn(ExperimentalTime::class)

package com.ralrovio.stubs

import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.AccountType
import com.adcentral.client.model.core.ConnectionStatus
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.ReplyCentralConnection
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.AvailableImportContact
import com.adcentral.client.model.review.CprTicketInfo
import com.adcentral.client.model.review.ReplyInfo
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewBehaviourType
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
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.adcentral.client.model.review.ReviewerInfo
import com.adcentral.client.model.review.StoreReply
import com.adcentral.client.model.review.StoreReview
import com.adcentral.client.model.review.StoreStoreReview
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewResult
import com.adcentral.client.model.review.toReviewRecipientOriginLocationTypes
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.replycentral.EmailQueueItem
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.checkin.server.model.review.AcTrainingStoreReview
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.ReviewAiResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant
import java.io.File
import java.time.ZoneId
import kotlin.time.ExperimentalTime

/**
 * One server for the signed-in [login] (a `login` or `id` of users.csv); [storeId] picks another store of
 * the user's organization. Calls without a store parameter work on the signed-in store.
 */
class ReviewServerStandIn(
    private val dataDir: String = System.getProperty("replycentral.data", "stubs/data"),
    login: String = System.getProperty("replycentral.user", "store"),
    storeId: Int? = System.getProperty("replycentral.store")?.toIntOrNull(),
    private val latencyMillis: Long = System.getProperty("replycentral.latency", "150").toLong(),
) : ReplyCentralRepository, CheckInRepository {
    private class StoreRow(val base: Store, val googleAccount: String, val monthlyContacts: Int, val externalId: String)
    private class ReviewRow(val storeId: Int, val pageId: String, var value: ReviewStoreReview)
    private class UserRow(val user: User, val login: String, val organizationId: Int, val storeId: Int)

    private val lock = Any()
    private val stores = table("stores").associate { r ->
        r.int("id") to StoreRow(
            Store(r.int("id"), r.int("organizationId"), r["name"]!!, r["address"]!!, r["email"]!!, r["twilio"] == "true"),
            r["googleAccount"]!!, r.int("monthlyContacts"), r["externalId"]!!,
        )
    }
    private val organizationRows = table("organizations")
    private val organizations = organizationRows.associate { r -> r.int("id") to Organization(r.int("id"), r["allowSms"] == "true") }
    private val organizationConfigs = organizationRows.associate { r ->
        r.int("id") to ReviewOrganizationConfig(
            r.int("id"), customBehaviourType = ReviewBehaviourType.valueOf(r["customBehaviourType"]!!), useJotForm = r["useJotForm"] == "true",
        )
    }.toMutableMap()
    private val users = table("users").map { r ->
        UserRow(User(r["id"]!!, r["email"], AccountType.valueOf(r["accountType"]!!)), r["login"]!!, r.int("organizationId"), r.int("storeId"))
    }
    private val socialConfigs = table("social_configs").associate { r ->
        r.int("storeId") to SocialMediaConfigStore(r.int("storeId"), r["accountId"], r["pageId"])
    }.toMutableMap()
    private val pages = table("pages").map { r -> r["accountId"]!! to SocialMediaPage(r["id"], r["name"]!!, r["address"]) }.toMutableList()
    private val reviewConfigs = table("review_configs").associate { r ->
        r.int("storeId") to ReviewStoreConfig(
            r.int("storeId"), r["storePageId"]!!, r.int("configOrganizationId"), r["requireAuthorization"]!!.toBooleanStrictOrNull(),
            ago(r["lastSyncDaysAgo"]!!), ago(r["lastAccessDaysAgo"]!!),
        )
    }.toMutableMap()
    private val recipientsById = table("recipients").associate { r ->
        r["id"]!! to (r.int("storeId") to ReviewRecipientClient(
            r["firstName"], r["lastName"], r["email"], r["countryCode"], r["phone"], r["additionalInfo"],
            r["origin"]!!.toReviewRecipientOriginLocationTypes(),
            r["services"]!!.takeIf { it.isNotBlank() }?.let { CprTicketInfo(it.split(";"), r["devices"]!!.split(";")) },
            r["ticketUuid"]!!.ifBlank { null }, ago(r["daysAgo"]!!),
        ))
    }
    private val recipients = recipientsById.values.toMutableList()
    private val reviews = table("reviews").map { r ->
        val review = ReviewReview(
            id = r["id"]!!, active = r["active"] == "true", type = ReviewReviewTypes.valueOf(r["type"]!!), rating = r.int("rating"),
            comment = r["comment"], reviewExternalDate = ago(r["daysAgo"]!!), reviewerInfo = ReviewerInfo(r["author"]!!, r["photoUrl"]),
            recipientClient = recipientsById[r["recipientId"]]?.second, defaultStatus = ReviewReviewStatus.REQUIRE_ATTENTION,
        )
        val answered = ReviewStoreReview(review, StoreReview(attempt = r.int("attempt")))
            .answered(ReviewAnsweredBy.valueOf(r["answeredBy"]!!), r["userId"]!!.ifBlank { null })
        ReviewRow(r.int("storeId"), r["pageId"]!!, answered.withStatus(ReviewReviewStatus.valueOf(r["status"]!!), r["reply"], ago(r["statusDaysAgo"]!!)))
    }.toMutableList()
    private val notifications = table("notifications").associate { r ->
        r.int("storeId") to ReviewStoreConfigNotifications(
            r.int("storeId"), r["smsEnabled"] == "true", r.int("delay"), ReviewSmsConfig(r["sms"]!!),
            ReviewEmailConfig(r["subject"]!!, r["preview"]!!, r["title"]!!, r["content"]!!, r["negativeText"]!!, r["positiveText"]!!,
                r["signatureText"]!!, r["btnCopyright"]!!, r["btnUnsub"]!!),
            ReviewWebsiteConfig(r["webTitle"]!!, r["oneStar"]!!, r["twoStar"]!!, r["threeStar"]!!, r["fourStar"]!!, r["fiveStar"]!!,
                r["webContent"]!!, r["buttonText"]!!, r["confirmationTitle"]!!, r["confirmationSubtitle"]!!, r["mandatoryField"] == "true"),
        )
    }.toMutableMap()
    private val tickets = table("tickets").associate { it["uuid"]!! to it.int("storeId") }
    private val training = table("training").map { Triple(it["trainingId"]!!, it.int("rating"), it["comment"]!!) }
    private val assignedReviews = mutableMapOf<Int, List<String>>()
    private val approvedTraining = mutableMapOf<Int, Map<String, String>>()
    private val challenges = mutableListOf<SocialMediaAuthChallengeCode>()
    /** "Connect my Google account for me" requests: name, email, phone, store, user. */
    val supportRequests = mutableListOf<List<String>>()

    private val signedIn = users.firstOrNull { it.login == login || it.user.id == login }
        ?: error("No user '$login' in $dataDir/users.csv; known: ${users.map { it.login.ifBlank { it.user.id } }}")
    val user: User = signedIn.user
    val organization: Organization = organizations.getValue(signedIn.organizationId)
    val totalStores: Int = stores.values.count { it.base.organizationId == organization.id }
    private val storeState = MutableStateFlow(storeOf(storeId?.takeIf { stores[it]?.base?.organizationId == organization.id } ?: signedIn.storeId))
    /** The signed-in store as the host sees it; changes when its connection or review config changes. */
    val store: StateFlow<Store> = storeState

    private fun table(name: String): List<Map<String, String>> {
        val rows = importCsv(File(dataDir, "$name.csv").path) ?: error("Seed file $dataDir/$name.csv missing")
        return rows.drop(1).map { row -> rows.first().withIndex().associate { (i, h) -> h to row.getOrElse(i) { "" }.trim() } }
    }
    private fun Map<String, String>.int(key: String) = getValue(key).toInt()
    private fun now() = Instant.fromEpochMilliseconds(System.currentTimeMillis())
    private fun ago(days: String) = Instant.fromEpochMilliseconds(System.currentTimeMillis() - (days.toDouble() * 86_400_000).toLong())
    private fun kotlin.time.Instant.ms() = toEpochMilliseconds()

    private fun storeOf(id: Int): Store {
        val social = socialConfigs[id]
        val connected = !social?.accountId.isNullOrBlank() && !social?.pageId.isNullOrBlank()
        return stores.getValue(id).base.copy(
            replyCentralConnection = ReplyCentralConnection(if (connected) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED),
            replyCentralReviewsConfig = reviewConfigs[id],
        )
    }

    /** Every call waits like a network round trip, then works on the data under one lock. */
    private suspend fun <T> call(block: () -> T): T {
        delay(latencyMillis)
        return synchronized(lock) {
            block().also { storeState.value = storeOf(storeState.value.id) }
        }
    }

    private fun ReviewStoreReview.answered(by: ReviewAnsweredBy, userId: String?) =
        copy(review = review.copy(answeredBy = by, userAnsweredId = userId, userAnswered = users.firstOrNull { it.user.id == userId }?.user))

    /** Sets [status] with its text and date the way the module reads them back. */
    private fun ReviewStoreReview.withStatus(status: ReviewReviewStatus, answer: String?, at: Instant): ReviewStoreReview {
        val text = answer?.takeIf { it.isNotBlank() } ?: storeReview?.storeReply?.comment
        val base = (storeReview ?: StoreReview()).copy(status = status)
        val noReply = review.copy(replyInfo = null)
        return when (status) {
            ReviewReviewStatus.REPLIED -> ReviewStoreReview(
                review.copy(replyInfo = ReplyInfo(requireNotNull(text) { "A reply needs text" }, at)),
                base.copy(storeReply = StoreReply(text), publishedDate = at),
            )
            ReviewReviewStatus.SCHEDULED -> ReviewStoreReview(noReply, base.copy(storeReply = StoreReply(requireNotNull(text) { "A scheduled reply needs text" }), scheduledDate = at))
            ReviewReviewStatus.WAITING_FOR_APPROVAL -> ReviewStoreReview(noReply, base.copy(storeReply = text?.let(::StoreReply)))
            ReviewReviewStatus.CONTACTED -> ReviewStoreReview(noReply, base.copy(markAsContactedDate = at))
            ReviewReviewStatus.IGNORED -> ReviewStoreReview(noReply, base.copy(ignoredDate = at))
            ReviewReviewStatus.REQUIRE_ATTENTION -> ReviewStoreReview(noReply, base)
        }
    }

    /** Scheduled replies whose time has come are published, as the service's scheduler would. */
    private fun publishDue() {
        val now = now()
        reviews.filter { it.value.storeReview?.status == ReviewReviewStatus.SCHEDULED && it.value.storeReview!!.scheduledDate!! <= now }
            .forEach { it.value = it.value.withStatus(ReviewReviewStatus.REPLIED, null, it.value.storeReview!!.scheduledDate!!) }
    }

    private fun storeReviews(storeId: Int, types: List<ReviewReviewTypes>, stars: List<Int>, statuses: List<ReviewReviewStatus>, offset: Int, limit: Int): List<ReviewStoreReview> {
        publishDue()
        return reviews.filter { it.storeId == storeId && it.value.review.type in types && it.value.review.rating in stars }
            .filter { statuses.isEmpty() || it.value.storeReview?.status in statuses }
            .sortedByDescending { it.value.review.reviewExternalDate }
            .drop(offset).take(limit).map { it.value }
    }

    private fun storeRecipients(storeId: Int) = recipients.filter { it.first == storeId }.map { it.second }

    // ---- Google Business link

    override suspend fun getSocialMediaConfigStore(storeId: Int) = call { socialConfigs[storeId] }

    override fun socialMediaConfigStatus(configSocialMediaStore: SocialMediaConfigStore?, configReviewStore: ReviewStoreConfig?) = when {
        configSocialMediaStore?.accountId.isNullOrBlank() -> SocialMediaCheckInStatus.MISSING_ACCOUNT
        configSocialMediaStore?.pageId.isNullOrBlank() -> SocialMediaCheckInStatus.MISSING_PAGE
        configReviewStore == null -> SocialMediaCheckInStatus.MISSING_SETUP
        else -> SocialMediaCheckInStatus.READY_TO_REVIEWS
    }

    override suspend fun refreshPages(storeId: Int) = call {
        check(!socialConfigs[storeId]?.accountId.isNullOrBlank()) { "Store $storeId has no linked Google account" }
    }

    override suspend fun getPages(accountId: String?, limit: Int, offset: Int) = call {
        pages.filter { it.first == accountId }.drop(offset).take(limit).map { (_, page) ->
            page.copy(assignedStores = socialConfigs.values.filter { it.pageId == page.id }.map { it.storeId })
        }
    }

    /** Google sign-in is not rebuilt: issuing the URL links the store's stand-in Google account afresh, with no page chosen yet. */
    override suspend fun verifyAndGetUrlAuthCode(challengeCode: SocialMediaAuthChallengeCode) = call {
        challenges += challengeCode
        val id = challengeCode.storeId
        val account = stores.getValue(id).googleAccount.ifBlank { "acc-store-$id" }
        socialConfigs[id] = SocialMediaConfigStore(id, account)
        "http://localhost/replycentral/google-oauth?store=$id&code=${challengeCode.code}&account=$account"
    }

    override suspend fun requestGoogleAccountConnection(name: String, email: String, phone: String, store_id: Int, user_id: String) = call {
        require(name.isNotBlank() && email.isNotBlank()) { "Name and email are required" }
        supportRequests += listOf(name, email, phone, store_id.toString(), user_id)
        Unit
    }

    override suspend fun updateSocialMediaPage(storeId: Int, pageId: String) = call {
        require(pages.any { it.second.id == pageId }) { "Unknown page $pageId" }
        socialConfigs[storeId] = (socialConfigs[storeId] ?: SocialMediaConfigStore(storeId)).copy(pageId = pageId)
    }

    /** CPR stores get their page from the store's own data; a store without an address can't be verified. */
    override suspend fun verifyCprStorePage(storeId: Int) = call {
        val store = stores.getValue(storeId).base
        check(store.address.isNotBlank()) { "No business page found for ${store.name}: the store has no address" }
        val pageId = "cpr-$storeId"
        if (pages.none { it.second.id == pageId }) pages += "cpr-account" to SocialMediaPage(pageId, store.name, store.address)
        socialConfigs[storeId] = SocialMediaConfigStore(storeId, "cpr-account", pageId)
        reviewConfigs[storeId] = reviewConfigs[storeId] ?: ReviewStoreConfig(storeId, pageId, store.organizationId, false, now(), now())
    }

    override suspend fun getSocialMediaPage(pageId: String) = call { pages.firstOrNull { it.second.id == pageId }?.second }

    override suspend fun getReviewPage(pageId: String?, storeId: Int) = call {
        val id = pageId?.ifBlank { null } ?: socialConfigs[storeId]?.pageId
        pages.firstOrNull { it.second.id == id }?.second
    }

    // ---- configs and users

    override suspend fun selectOrUpdateConfigOrganization(config: ReviewOrganizationConfig) = call {
        organizationConfigs.getOrPut(config.organizationId) { config }
    }

    override suspend fun getReviewOrganizationConfig(organizationId: Int) = call { organizationConfigs[organizationId] }

    override suspend fun getReviewConfigStore(storeId: Int) = call { reviewConfigs[storeId] }

    override suspend fun createOrUpdateConfigStore(config: ReviewStoreConfig) = call {
        reviewConfigs[config.storeId] = config.copy(lastAccess = now())
    }

    override suspend fun getOrganizationUsers() = call { users.filter { it.organizationId == organization.id }.map { it.user } }

    override suspend fun getUserAnsweredReviews(storeId: Int) = call {
        val ids = reviews.filter { it.storeId == storeId }.mapNotNull { it.value.review.userAnsweredId }.toSet()
        users.filter { it.user.id in ids }.map { it.user }
    }

    // ---- reviews

    override suspend fun getAllReviews(filters: ReviewFilters) = call {
        filters.stores.flatMap { storeReviews(it, filters.reviewTypes, filters.stars, filters.reviewStatus, 0, Int.MAX_VALUE) }
            .sortedByDescending { it.review.reviewExternalDate }.drop(filters.offset).take(filters.limit)
    }

    override suspend fun getAllReviewsManager(filters: ReviewFiltersManager) = call {
        storeReviews(filters.storeId, filters.types, filters.ratings, emptyList(), filters.offset, filters.limit)
    }

    override suspend fun getStoreStoreReviews(filters: StoreStoreReviewFilters) = call {
        val text = filters.searchText?.trim().orEmpty()
        val found = stores.values.map { it.base }
            .filter { filters.organizationId == null || it.organizationId == filters.organizationId }
            .filter { text.isEmpty() || it.name.contains(text, ignoreCase = true) || it.id.toString().contains(text) ||
                "#${stores.getValue(it.id).externalId}".contains(text, ignoreCase = true) }
            .filter { !filters.showWithReviews || it.id in reviewConfigs }
            .sortedBy { it.id }
        StoreStoreReviewResult(
            found.drop(filters.offset).take(filters.first).map {
                StoreStoreReview(StoreReviewInfo(it.id, it.name, stores.getValue(it.id).externalId), reviewConfigs[it.id] ?: ReviewStoreConfig(it.id))
            },
            found.size,
        )
    }

    override suspend fun getReviewInfoStore(storeId: Int) = call {
        val social = socialConfigs[storeId]
        ReviewInfoStore(social, reviewConfigs[storeId], pages.firstOrNull { it.second.id == social?.pageId }?.second)
    }

    override suspend fun updateStoreReview(
        storeId: Int, reviewId: String, status: ReviewReviewStatus, answer: String?, userId: String, answeredBy: ReviewAnsweredBy,
    ) = call {
        val row = reviews.first { it.storeId == storeId && it.value.review.id == reviewId }
        val at = if (status == ReviewReviewStatus.SCHEDULED) Instant.fromEpochMilliseconds(System.currentTimeMillis() + 30 * 60_000) else now()
        val attempt = (row.value.storeReview?.attempt ?: 0) + if (status == ReviewReviewStatus.REPLIED || status == ReviewReviewStatus.SCHEDULED) 1 else 0
        val updated = row.value.answered(answeredBy, userId).withStatus(status, answer, at)
        row.value = updated.copy(storeReview = updated.storeReview?.copy(attempt = attempt))
        row.value
    }

    override suspend fun getReviewImprovementAiResults(storeId: Int, reviewId: String) = call {
        val row = reviews.first { it.storeId == storeId && it.value.review.id == reviewId }.value
        ReviewImprovementAiResult(AiReplies.improve(row.storeReview?.storeReply?.comment, row.review, taughtReplies(storeId), stores.getValue(storeId).base.name))
    }

    override suspend fun getReviewAnalytics(storeId: Int, socialMediaPageId: String?, startDate: kotlin.time.Instant, endDate: kotlin.time.Instant) = call {
        val inRange = reviews.filter {
            it.storeId == storeId && (socialMediaPageId == null || it.value.review.type == ReviewReviewTypes.INTERNAL || it.pageId == socialMediaPageId) &&
                it.value.review.reviewExternalDate.toEpochMilliseconds() in startDate.ms()..endDate.ms()
        }.map { it.value }
        Analytics.of(inRange, users.associate { it.user.id to (it.user.email ?: it.user.id) }, ZoneId.systemDefault())
    }

    override suspend fun refreshReviews(storeId: Int) = call {
        publishDue()
        reviewConfigs.computeIfPresent(storeId) { _, config -> config.copy(lastSyncResult = now()) }
        Unit
    }

    override suspend fun getAssignedReviewsStore(storeId: Int) = call { assignedReviews[storeId].orEmpty() }

    override suspend fun searchStoreReviewsByPageId(pageId: String) = call { reviews.filter { it.pageId == pageId }.map { it.value.review } }

    override suspend fun assignReviewStores(storeId: Int, reviewIds: List<String>) = call { assignedReviews[storeId] = reviewIds }

    /** What the AI learns from: approved training replies, else the chosen past replies, else the store's own replies. */
    private fun taughtReplies(storeId: Int): List<Pair<Int, String>> {
        val rating = training.associate { it.first to it.second }
        approvedTraining[storeId]?.takeIf { it.isNotEmpty() }?.let { m -> return m.map { (id, text) -> (rating[id] ?: 5) to text } }
        val replied = reviews.filter { it.storeId == storeId && !it.value.review.replyInfo?.response.isNullOrBlank() }
        val chosen = assignedReviews[storeId].orEmpty()
        return (replied.filter { it.value.review.id in chosen }.ifEmpty { replied }).map { it.value.review.rating to it.value.review.replyInfo!!.response!! }
    }

    override suspend fun trainStoreReviews(request: AcTrainingAiRequest) = call {
        when (request) {
            is AcTrainingAiRequest.Phase1 -> {
                val store = storeOf(request.storeId)
                // The review config exists from the first training on; SETUP reads and completes it.
                reviewConfigs.getOrPut(store.id) { ReviewStoreConfig(store.id, socialConfigs[store.id]?.pageId.orEmpty(), store.organizationId) }
                val approved = approvedTraining[store.id].orEmpty()
                AcTrainingAiResponse.Phase1(training.map { (id, rating, key) ->
                    val reply = approved[id] ?: AiReplies.compose(null, rating, AiReplies.text(key), taughtReplies(store.id), store.name)
                    AcTrainingStoreReview(id, rating, key, reply, if (approved.isEmpty()) rating >= 4 else id in approved)
                })
            }
            is AcTrainingAiRequest.Phase2 -> {
                approvedTraining[request.storeId] = request.reviews.associate { it.trainingId to it.response }
                AcTrainingAiResponse.Phase2
            }
            is AcTrainingAiRequest.Phase3 -> AcTrainingAiResponse.Phase3(request.reviewsRequest.map { asked ->
                val review = reviews.first { it.storeId == request.storeId && it.value.review.id == asked.id }.value.review
                ReviewAiResponse(asked.id, AiReplies.improve(asked.review, review, taughtReplies(request.storeId), stores.getValue(request.storeId).base.name))
            })
        }
    }

    // ---- review requests

    override suspend fun getReviewStoreConfigNotifications(storeId: Int) = call { notificationsOf(storeId) }

    private fun notificationsOf(storeId: Int) = notifications[storeId] ?: notifications[0]?.copy(storeId = storeId)

    private fun updateNotifications(change: (ReviewStoreConfigNotifications) -> ReviewStoreConfigNotifications) {
        val id = storeState.value.id
        notifications[id] = change(notificationsOf(id) ?: ReviewStoreConfigNotifications(id))
    }

    override suspend fun updateStoreConfigNotification(config: ReviewStoreConfigNotifications) = call {
        notifications[config.storeId.takeIf { it != 0 } ?: storeState.value.id] = config
    }

    override suspend fun updateReviewSmsConfig(config: ReviewSmsConfig) = call { updateNotifications { it.copy(smsConfig = config) } }

    override suspend fun updateReviewEmailConfig(config: ReviewEmailConfig) = call { updateNotifications { it.copy(emailConfig = config) } }

    override suspend fun updateReviewWebsiteConfig(config: ReviewWebsiteConfig) = call { updateNotifications { it.copy(websiteConfig = config) } }

    override suspend fun getReviewsRecipientClient(
        startDate: kotlin.time.Instant, endDate: kotlin.time.Instant, offset: Int, limit: Int,
        originTypes: List<ReviewRecipientOriginLocationTypes>, searchText: String,
    ) = call {
        val text = searchText.trim()
        storeRecipients(storeState.value.id)
            .filter { it.createdAt!!.toEpochMilliseconds() in startDate.ms()..endDate.ms() }
            .filter { originTypes.isEmpty() || it.originLocation in originTypes }
            .filter {
                text.isEmpty() || listOf("${it.firstName} ${it.lastName}", it.email, it.phone, it.ticketUuid)
                    .any { field -> field?.contains(text, ignoreCase = true) == true }
            }
            .sortedByDescending { it.createdAt }.drop(offset).take(limit)
    }

    /** Review-request emails not sent yet: recipients with an email still inside the store's delay. */
    override suspend fun getEmailQueue(storeId: Int) = call {
        val delayMillis = (notificationsOf(storeId)?.delay ?: 0) * 60_000L
        storeRecipients(storeId).filter { !it.email.isNullOrBlank() }
            .map { EmailQueueItem("${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim(), it.email!!, Instant.fromEpochMilliseconds(it.createdAt!!.toEpochMilliseconds() + delayMillis)) }
            .filter { it.date > now() }.sortedBy { it.date }
    }

    private fun importAllowance(storeId: Int): AvailableImportContact {
        val month = java.time.YearMonth.now()
        val used = storeRecipients(storeId).count {
            it.originLocation == ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD &&
                java.time.YearMonth.from(java.time.Instant.ofEpochMilli(it.createdAt!!.toEpochMilliseconds()).atZone(ZoneId.systemDefault())) == month
        }
        return AvailableImportContact(maxOf(0, stores.getValue(storeId).monthlyContacts - used), used)
    }

    override suspend fun getAvailableImportContact(storeId: Int) = call { importAllowance(storeId) }

    private fun CsvUser.NewCsvUser.isValid() = isNameValid && isEmailValid && isPhoneValid

    override suspend fun validateCustomersCsv(storeId: Int, newCustomersData: List<CsvUser.NewCsvUser>) = call {
        var left = importAllowance(storeId).availableContacts
        newCustomersData.map { it.copy(exceedLimit = it.isValid() && left-- <= 0) }
    }

    override suspend fun uploadCustomerCsv(storeId: Int, contacts: List<CsvUser.NewCsvUser>) = call {
        val accepted = contacts.filter { it.isValid() }.take(importAllowance(storeId).availableContacts)
        accepted.forEach {
            recipients += storeId to ReviewRecipientClient(
                it.name, it.lastName, it.email, it.phoneCode.ifBlank { null }, it.phoneNumber.ifBlank { null }, it.notes.ifBlank { null },
                ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD, createdAt = now(),
            )
        }
        accepted
    }

    override suspend fun removeFilePath() = Unit

    // ---- check-in tickets

    /** The ticket with the customer the check-in system sent the review request to. */
    override suspend fun getTicketByUuid(uuid: String) = call {
        uuid.takeIf { it in tickets }?.let {
            val client = recipients.firstOrNull { it.second.ticketUuid == uuid }?.second
            CheckInTicket(
                uuid = uuid, customerName = client?.let { "${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim() },
                customerEmail = client?.email, customerPhone = client?.phone?.let { phone -> client.countryCode?.let { "+$it $phone" } ?: phone },
                services = client?.cprTicketInfo?.services.orEmpty(), devices = client?.cprTicketInfo?.devices.orEmpty(),
                notes = client?.additionalInfo, createdAt = client?.createdAt,
            )
        }
    }
}
