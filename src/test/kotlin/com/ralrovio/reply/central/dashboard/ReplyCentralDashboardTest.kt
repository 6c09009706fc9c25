/*
 * Tests ReplyCentralDashboardScreenModel, which lists a store's reviews, filters and pages them,
 * replies to them, improves replies with AI and reports review statistics. It also tests the
 * conversion of server reviews into the app's Review and Reply types. The model is built against
 * ReviewServerStandIn for store 101, and a coroutine collects its events for the length of each
 * test. Wrappers around the server gate or fail single calls to fix the order in which AI results
 * and selection changes land. The last test composes ReplyCentralScreen inside the composition
 * locals the app provides and checks which dashboard each store reaches.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.GoToSettings
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.ReplyCentralScreen
import com.seiko.imageloader.ImageLoader
import com.seiko.imageloader.LocalImageLoader
import com.adcentral.client.model.core.AccountType
import com.adcentral.client.model.core.ConnectionStatus
import com.adcentral.client.model.core.ReplyCentralConnection
import com.adcentral.client.model.core.User
import com.adcentral.client.model.review.ReplyInfo
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewRecipientClient
import com.adcentral.client.model.review.ReviewReview
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.client.model.review.ReviewStoreReview
import com.adcentral.client.model.review.ReviewerInfo
import com.adcentral.client.model.review.StoreReply
import com.adcentral.client.model.review.StoreReview
import com.ralrovio.checkin.model.replycentral.Reply
import com.ralrovio.checkin.model.replycentral.ReviewStatus
import com.ralrovio.checkin.model.replycentral.Source
import com.ralrovio.stubs.ReviewServerStandIn
import com.adcentral.client.model.review.ReviewImprovementAiResult
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Instant
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ReplyCentralDashboardTest {
    private val server = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = 101, latencyMillis = 0)
    /**
     * The server serves as both repositories; the constructor starts loading, so each test waits
     * for state rather than calling a load.
     */
    private val model = ReplyCentralDashboardScreenModel(server.user, server.store.value, server, server)
    /** Collects the model's events as the screen does; the model's init waits for a collector. */
    private val screen = CoroutineScope(Dispatchers.Default).launch { model.eventsFlow.collect {} }

    @AfterEach
    fun closeScreen() = screen.cancel()

    /**
     * Returns the first state that passes check, the current one included, and fails after 10
     * seconds.
     */
    private fun awaitState(check: (ReplyCentralDashboardScreenModel.State) -> Boolean) =
        runBlocking { withTimeout(10_000) { model.state.first(check) } }

    @Test
    fun `store loads its reviews, filters by stars, selects one and sends a reply`() {
        val loaded = awaitState { !it.loading && it.reviews.isNotEmpty() && it.reviewPage != null }
        // A page holds 20 reviews, and the first one is selected on load.
        assertEquals(20, loaded.reviews.size)
        assertEquals(loaded.reviews.first(), loaded.selectedReview)
        assertEquals("QuickFix Downtown", loaded.reviewPage?.name)

        model.setSelectedStars(listOf(1, 2))
        // The stars filter reloads the list; the wait requires the new filter and only reviews
        // rated 2 or less, so the earlier page cannot match.
        val filtered = awaitState { s -> s.filters?.stars == listOf(1, 2) && s.reviews.isNotEmpty() && s.reviews.all { it.rating <= 2 } }
        // Only an active review that needs attention is taken for a reply here.
        val review = filtered.reviews.first { it.active && it.reply is Reply.RequiresAttention }
        // Selecting, starting the edit and typing the text, in this order, leave editingReply set
        // before sending.
        model.onClickReview(review)
        model.onUpdateReview(review)
        model.onUpdateReply("Sorry about that, we will call you today.")
        assertTrue(model.state.value.editingReply)
        model.onClickUpdateReview(review, ReviewReviewStatus.REPLIED, model.state.value.textReply)

        // After sending, the selected review carries a Replied reply.
        val sent = awaitState { it.selectedReview?.id == review.id && it.selectedReview?.reply is Reply.Replied }
        assertEquals("Sorry about that, we will call you today.", sent.textReply)
        assertFalse(sent.editingReply)
        // The list entry is replaced by the same updated review as the selection.
        assertEquals(sent.selectedReview, sent.reviews.first { it.id == review.id })
        // A limit of 100 reads past the first page, so the review is found wherever it falls.
        val saved = runBlocking { server.getAllReviews(loaded.filters!!.copy(limit = 100)) }.first { it.review.id == review.id }
        assertEquals(ReviewReviewStatus.REPLIED, saved.storeReview?.status)
        assertEquals("Sorry about that, we will call you today.", saved.storeReview?.storeReply?.comment)
    }

    @Test
    fun `improve with AI writes only to the review it was asked for, and a failed suggestion still ends in a reply`() {
        // asked completes when the AI call starts, answer holds its result back until released,
        // and trained completes once the reviews have been trained, which follows the result.
        val asked = CompletableDeferred<Unit>()
        val answer = CompletableDeferred<Unit>()
        val trained = CompletableDeferred<Unit>()
        var failing = false
        val repository = object : ReplyCentralRepository by server {
            override suspend fun getReviewImprovementAiResults(storeId: Int, reviewId: String): ReviewImprovementAiResult {
                if (failing) error("AI unavailable")
                asked.complete(Unit)
                answer.await()
                return server.getReviewImprovementAiResults(storeId, reviewId)
            }
            override suspend fun trainStoreReviews(request: AcTrainingAiRequest) = server.trainStoreReviews(request).also { trained.complete(Unit) }
        }
        // The wrapper is the model's repository for AI calls; the server fills the fourth
        // argument.
        val model = ReplyCentralDashboardScreenModel(server.user, server.store.value, repository, server)
        val screen = CoroutineScope(Dispatchers.Default).launch { model.eventsFlow.collect {} }
        val loaded = runBlocking { withTimeout(10_000) { model.state.first { !it.loading && it.reviews.isNotEmpty() } } }
        val asking = loaded.reviews.first { it.reply is Reply.RequiresAttention }
        val other = loaded.reviews.first { it.reply is Reply.Replied }
        model.onClickReview(asking)
        model.improveWithAi(asking)
        // Waits until the AI call for the first review is in flight.
        runBlocking { withTimeout(10_000) { asked.await() } }
        // Another review is picked while the AI works on the first one.
        model.onClickReview(other)
        // Releases the AI result only after the selection has moved on.
        answer.complete(Unit)
        val after = runBlocking { withTimeout(10_000) { trained.await(); model.state.first { !it.loadingAiReply } } }
        assertEquals(other, after.selectedReview)
        // The selection and reply text still belong to the other review, so the late result was
        // not written to it.
        assertEquals(toReplyText(other), after.textReply)

        // The suggestion fails: the reply is still improved by the AI and the loading ends.
        failing = true
        model.onClickReview(asking)
        model.improveWithAi(asking)
        runBlocking { withTimeout(10_000) { model.state.first { !it.loadingAiReply && !it.textReply.isNullOrBlank() } } }
        // This model's own collector is stopped here; the shared one stops in closeScreen.
        screen.cancel()
    }

    @Test
    fun `scrolling to the end appends the next page and a type filter starts again from the first page`() {
        val first = awaitState { !it.loading && it.reviews.isNotEmpty() }
        // Fetching more keeps the filters and reads the next 20.
        model.onFetchMoreReviews()
        val more = awaitState { it.reviews.size > 20 }
        // Worked: the second page is read at offset 20, after the 20 rows already loaded.
        assertEquals(20, more.filters?.offset)
        assertEquals(first.reviews, more.reviews.take(20))
        // No review appears twice after appending.
        assertEquals(more.reviews.size, more.reviews.map { it.id }.distinct().size)
        assertEquals(first.selectedReview, more.selectedReview)

        model.setReviewFilter(listOf(ReviewReviewTypes.INTERNAL))
        // A type filter starts again at offset 0; internal reviews show with the WEBSITE source.
        val reset = awaitState { s -> s.filters?.offset == 0 && s.reviews.isNotEmpty() && s.reviews.all { it.source == Source.WEBSITE } }
        assertTrue(reset.reviews.size < more.reviews.size)
        // The new list's first review becomes the selection.
        assertEquals(reset.reviews.first(), reset.selectedReview)
        assertEquals(listOf(ReviewReviewTypes.INTERNAL), reset.reviewTypesFilter)
    }

    @Test
    fun `a store without Google lists only website reviews and can ask for the connection`() {
        // Copies store 101 with a disconnected connection.
        val disconnected = server.store.value.copy(replyCentralConnection = ReplyCentralConnection(ConnectionStatus.DISCONNECTED))
        val model = ReplyCentralDashboardScreenModel(server.user, disconnected, server, server)
        val screen = CoroutineScope(Dispatchers.Default).launch { model.eventsFlow.collect {} }
        val loaded = runBlocking { withTimeout(10_000) { model.state.first { !it.loading && it.reviews.isNotEmpty() } } }
        // Without a connection only internal reviews are listed, and the filters sent to the
        // server say the same.
        assertEquals(listOf(ReviewReviewTypes.INTERNAL), loaded.reviewTypesFilter)
        assertEquals(loaded.reviewTypesFilter, loaded.filters?.reviewTypes)
        assertTrue(loaded.reviews.all { it.source == Source.WEBSITE })
        assertFalse(loaded.googleConnected)
        // Analytics work without a page: the website reviews of the period.
        val websiteReviews = runBlocking { server.getAllReviews(loaded.filters!!.copy(limit = 100)) }.size
        assertEquals(websiteReviews, runBlocking { withTimeout(10_000) { model.state.first { it.reviewAnalytics.totalReviews > 0 } } }.reviewAnalytics.totalReviews)

        model.onConnectGoogleAccount()
        assertTrue(model.state.value.googleRequestPopup)
        // Worked: country code "1" and phone "5550100" are sent joined as "15550100".
        model.onRequestGoogleConnection("Anna", "anna@quickfix.test", "1", "5550100")
        val requested = runBlocking { withTimeout(10_000) { model.state.first { it.googleRequestedPopup } } }
        // The request closes the ask popup, opens the confirmation and sets googleConnected.
        assertEquals(listOf(false, true, true), requested.run { listOf(googleRequestPopup, googleRequestedPopup, googleConnected) })
        // The request reaches the server once, with the store id as text and the user id.
        assertEquals(listOf(listOf("Anna", "anna@quickfix.test", "15550100", "101", server.user.id)), server.supportRequests)
        screen.cancel()
    }

    @Test
    fun `convertToCheckInReview maps every status and rejects a review missing what its status needs`() {
        val date = Instant.parse("2026-01-10T10:00:00Z")
        val later = Instant.parse("2026-01-11T10:00:00Z")
        val anna = User("u-1", "anna@shop.test", AccountType.USER)
        // Builds one review with a fixed rating, reviewer, recipient client and ticket; store
        // defaults to a StoreReview with only its status set, and reply and by can be changed.
        fun review(status: ReviewReviewStatus?, store: StoreReview? = StoreReview(status = status), reply: ReplyInfo? = null, by: ReviewAnsweredBy = ReviewAnsweredBy.STORE) =
            ReviewStoreReview(
                ReviewReview(
                    id = "r", type = ReviewReviewTypes.INTERNAL, rating = 4, comment = "Nice", reviewExternalDate = date,
                    reviewerInfo = ReviewerInfo("Ann"), replyInfo = reply, answeredBy = by, userAnsweredId = "u-1",
                    recipientClient = ReviewRecipientClient("Ann", "Smith", ticketUuid = "tk-1"),
                ),
                store,
            )

        val replied = review(ReviewReviewStatus.REPLIED, StoreReview(status = ReviewReviewStatus.REPLIED, storeReply = StoreReply("Thanks")))
        // With a map of users, the replier is shown by the email of the user whose id matches
        // userAnsweredId; the reply takes the review's own date.
        assertEquals(Reply.Replied("Thanks", date, "anna@shop.test"), replied.convertToCheckInReview(mapOf("u-1" to anna)).reply)
        // Without the map, a store reply is labelled Store.
        assertEquals(Reply.Replied("Thanks", date, "Store"), replied.convertToCheckInReview().reply)
        // With no store review, a social media answer takes its text and date from replyInfo and
        // is labelled Google.
        assertEquals(
            Reply.Replied("From Google", later, "Google"),
            review(null, null, ReplyInfo("From Google", later), ReviewAnsweredBy.SOCIAL_MEDIA).convertToCheckInReview().reply,
        )
        // A scheduled reply keeps its scheduled date and the bot's label.
        assertEquals(
            Reply.Scheduled("Soon", later, "AdCentral AI"),
            review(ReviewReviewStatus.SCHEDULED, StoreReview(status = ReviewReviewStatus.SCHEDULED, storeReply = StoreReply("Soon"), scheduledDate = later), by = ReviewAnsweredBy.BOT)
                .convertToCheckInReview().reply,
        )
        // A reply awaiting approval becomes a suggestion when it has text, and Waiting when it has
        // none.
        assertEquals(
            Reply.Suggested("Draft"),
            review(ReviewReviewStatus.WAITING_FOR_APPROVAL, StoreReview(status = ReviewReviewStatus.WAITING_FOR_APPROVAL, storeReply = StoreReply("Draft"))).convertToCheckInReview().reply,
        )
        assertEquals(Reply.Waiting, review(ReviewReviewStatus.WAITING_FOR_APPROVAL).convertToCheckInReview().reply)
        // A review needing attention keeps the review's date.
        assertEquals(Reply.RequiresAttention(date), review(ReviewReviewStatus.REQUIRE_ATTENTION).convertToCheckInReview().reply)
        // Contacted and ignored take their own dates from the store review, and the label of who
        // answered.
        assertEquals(
            Reply.Contacted(later, "Manager"),
            review(ReviewReviewStatus.CONTACTED, StoreReview(status = ReviewReviewStatus.CONTACTED, markAsContactedDate = later), by = ReviewAnsweredBy.MANAGER).convertToCheckInReview().reply,
        )
        assertEquals(
            Reply.Ignored(later, "AdCentral"),
            review(ReviewReviewStatus.IGNORED, StoreReview(status = ReviewReviewStatus.IGNORED, ignoredDate = later), by = ReviewAnsweredBy.ADMIN).convertToCheckInReview().reply,
        )
        // With no status, no store review and no reply info, the review counts as ignored.
        assertTrue(review(null, null).convertToCheckInReview().reply is Reply.Ignored)

        val converted = replied.convertToCheckInReview()
        // An INTERNAL review comes from the website, and the customer name joins the client's
        // first and last names.
        assertEquals(Source.WEBSITE, converted.source)
        assertEquals("Ann Smith", converted.ticketInformation?.customerName)
        assertEquals("tk-1", converted.ticketInformation?.ticketUuid)
        assertEquals("Thanks", toReplyText(converted))

        // Each case lacks what its status needs: a reply text, a scheduled date, a contact date,
        // an ignored date, or reviewer info; each one throws IllegalArgumentException.
        listOf(
            review(ReviewReviewStatus.REPLIED),
            review(ReviewReviewStatus.SCHEDULED, StoreReview(status = ReviewReviewStatus.SCHEDULED, storeReply = StoreReply("Soon"))),
            review(ReviewReviewStatus.CONTACTED),
            review(ReviewReviewStatus.IGNORED),
            replied.copy(review = replied.review.copy(reviewerInfo = null)),
        ).forEach { assertThrows<IllegalArgumentException> { it.convertToCheckInReview() } }
    }

    @Test
    fun `stats give each status its share of the rows it is counted with`() {
        // Each list holds the star ratings of the reviews in that status.
        val stats = ReplyCentralDashboardScreenModel.ReviewsStatsStatuses(
            waitingForApproval = listOf(5),
            replied = listOf(4, 5, 5),
            ignored = listOf(1, 1, 2, 3),
        )
        // Looks up the formatted percentage of one status row.
        fun ReplyCentralDashboardScreenModel.ReviewsStats.percent(status: ReviewStatus) = reviewStatsRows.first { it.status == status }.percentage

        // Worked: the Google rows here are the 1 waiting and 3 replied reviews, so waiting is 1/4
        // = 25.00 and replied is 3/4 = 75.00; scheduled has none and gives 0.00.
        assertEquals("25.00", stats.google.percent(ReviewStatus.WAITING))
        assertEquals("75.00", stats.google.percent(ReviewStatus.REPLIED))
        assertEquals("0.00", stats.google.percent(ReviewStatus.SCHEDULED))
        // The internal rows are the 4 ignored reviews, so ignored is 4/4 = 100.00 there, while
        // among all 8 rows it is 4/8 = 50.00.
        assertEquals("100.00", stats.internal.percent(ReviewStatus.IGNORED))
        assertEquals("50.00", stats.all.percent(ReviewStatus.IGNORED))
        // Worked: ratings 1, 1, 2, 3, 4, 5, 5, 5 count two ones, one each of 2, 3 and 4, and three
        // fives.
        assertEquals(listOf(2, 1, 1, 1, 3), stats.all.run { listOf(starCount1, starCount2, starCount3, starCount4, starCount5) })
        assertEquals(8, stats.all.total)
        // With no rows, the share shows as 0.00.
        assertEquals("0.00", ReplyCentralDashboardScreenModel.ReviewsStatsStatuses().all.percent(ReviewStatus.REPLIED))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a store that approves its replies stays on its dashboard, a store without a config goes on to connect`() {
        // Store 105 is expected to reach the dashboard with automation off, and store 102 the
        // Google connect step.
        listOf(105 to AR.strings.automation_off_title, 102 to AR.strings.connect_google_business_title).forEach { (storeId, shown) ->
            val other = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = storeId, latencyMillis = 0)
            // One no-op lambda fills every callback the screen may call.
            val none = {}
            runDesktopComposeUiTest {
                setContent {
                    // Provides every composition local the screen reads, each taken from this
                    // store's server object.
                    CompositionLocalProvider(
                        LocalUser provides other.user, LocalStore provides other.store.value, LocalOrganization provides other.organization,
                        LocalReplyCentralRepository provides other, LocalCheckInRepository provides other,
                        LocalImageLoader provides ImageLoader {}, LocalGoToSettings provides GoToSettings(none, none, none, none, none),
                        LocalLogOut provides none, LocalReportBug provides none, LocalAppVersion provides "test", LocalTotalStores provides other.totalStores,
                    ) { Navigator(ReplyCentralScreen()) }
                }
                waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(shown.localized()).fetchSemanticsNodes().isNotEmpty() }
                if (storeId == 105) {
                    // The store that approves its replies approves the AI's suggestion.
                    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(AR.strings.approve.localized()).fetchSemanticsNodes().isNotEmpty() }
                    // Approving the AI's suggestion must be enabled on this store's review.
                    onNodeWithText(AR.strings.approve.localized()).assertIsEnabled().performClick()
                    waitUntil(timeoutMillis = 10_000) {
                        // Waits until the server has saved the approved reply on review rv-105-39.
                        runBlocking { other.getAllReviews(ReviewFilters(stores = listOf(105))) }.first { it.review.id == "rv-105-39" }.storeReview?.status == ReviewReviewStatus.REPLIED
                    }
                }
            }
        }
    }
}
