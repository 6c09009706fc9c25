/*
 * Exercises the manager's review dashboard against a server object loaded from the stubs/data
 * directory, both through the full Compose screen and by calling
 * ReviewsManagerDashboardScreenModel directly. Each case builds a model or composes the screen
 * inside Host, blocks on the model's state flow until a predicate holds, then compares that state
 * with what the server answers for the same filters. Several cases wrap the repository by Kotlin
 * delegation to count, hold back or fail one call, so that answers can be forced out of order. The
 * checks expect that a late page or an older search never overwrites state built for newer input.
 */
package com.ralrovio.reply.central.manager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewReviewStatus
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
import com.ralrovio.checkin.model.replycentral.Reply
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.ReviewManagerScreen
import com.ralrovio.stubs.ReviewServerStandIn
import com.seiko.imageloader.ImageLoader
import com.seiko.imageloader.LocalImageLoader
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.reply.central.dashboard.toReplyText
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ReviewsManagerDashboardTest {

    /**
     * JUnit Jupiter makes a fresh instance for every test method by default, so each case starts
     * from the server's files with no earlier writes, and latency 0 makes its answers come back
     * without delay.
     */
    private val server = ReviewServerStandIn(dataDir = "stubs/data", login = "manager", latencyMillis = 0)

    private val firstPageReads = AtomicInteger() // of store 101, the first one listed
    /**
     * Only getAllReviewsManager is intercepted and every other call is forwarded unchanged by
     * delegation. The count rises after the answer returns, so it counts completed first-page
     * reads of store 101, not requests started.
     */
    private val repository = object : ReplyCentralRepository by server {
        override suspend fun getAllReviewsManager(filters: ReviewFiltersManager) = server.getAllReviewsManager(filters)
            .also { if (filters.storeId == 101 && filters.offset == 0) firstPageReads.incrementAndGet() }
    }

    /**
     * The model gets the server itself, not the counting wrapper, so firstPageReads is moved only
     * by the composed screen, which reads reviews through LocalReplyCentralRepository.
     */
    private fun model() = ReviewsManagerDashboardScreenModel(server.store.value, server.user, server)

    /**
     * Blocks the calling thread until the state flow emits a value that satisfies predicate and
     * returns that state; after 10 seconds withTimeout throws, so an unmet condition fails the
     * case instead of hanging it.
     */
    private fun ReviewsManagerDashboardScreenModel.await(predicate: (ReviewsManagerDashboardScreenModel.State) -> Boolean) =
        runBlocking { withTimeout(10_000) { state.first(predicate) } }

    /**
     * Returns the selected store's info once store id is selected and ready for filters; the !!
     * cannot fail because the predicate already required a non-null selectedStoreInfo.
     */
    private fun ReviewsManagerDashboardScreenModel.awaitStore(id: Int) =
        await { it.selectedStoreInfo?.selectedStore?.id == id && it.selectedStoreInfo.isReadyToFilters }.selectedStoreInfo!!

    /**
     * Asks the server directly, bypassing both the model and the counting wrapper, to get the
     * expected list for a given filter.
     */
    private fun serverReviews(filters: ReviewFiltersManager) = runBlocking { server.getAllReviewsManager(filters) }

    /** The host's locals the manager's screen reads, as the start provides them. */
    @Composable
    private fun Host(content: @Composable () -> Unit) {
        // One no-op lambda serves every callback the screen may fire, so settings, log-out and
        // bug-report actions do nothing here.
        val none = {}
        // The reply-central repository is the counting wrapper while the check-in repository is
        // the bare server, so only review reads made through LocalReplyCentralRepository are
        // counted.
        CompositionLocalProvider(
            LocalUser provides server.user, LocalStore provides server.store.value, LocalOrganization provides server.organization,
            LocalReplyCentralRepository provides repository, LocalCheckInRepository provides server,
            LocalImageLoader provides ImageLoader {}, // no network: photos are not fetched
            LocalGoToSettings provides GoToSettings(none, none, none, none, none), LocalLogOut provides none,
            LocalReportBug provides none, LocalAppVersion provides "test", LocalTotalStores provides server.totalStores,
            content = content,
        )
    }

    @Test
    fun `manager picks a store, opens a review and sends a reply saved as the manager`() = runDesktopComposeUiTest(1440, 900) {
        setContent { Host { Navigator(ReviewManagerScreen()) } }
        // The store list's first appearance can take longer than later waits, hence the 15 second
        // limit.
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText("QuickFix Harbor").fetchSemanticsNodes().isNotEmpty() }
        // Once settled, the dashboard reloads the first store's reviews and selects the first again (the filters'
        // first debounced value); acting before that lets the reload take the review being answered.
        waitUntil(timeoutMillis = 10_000) { firstPageReads.get() >= 2 }
        // The first store's code and the total of 22 stores must both be shown before anything is
        // clicked.
        onNodeWithText("#QF-0104").assertExists()
        onNodeWithText("22").assertExists()

        // Clicking the store name selects store 104, which the saved reply is later read from; its
        // reviews must load before the review text can be found.
        onNodeWithText("QuickFix Harbor").performClick()
        val review = "Helpful staff but the store was very busy."
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(review).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(review).performClick()
        // The reply field appears only once editing is turned on, so edit is clicked before typing
        // and sending.
        onNodeWithText(AR.strings.edit_reply.localized()).performClick()
        onNodeWithText(AR.strings.your_reply.localized()).performTextInput("Thanks Dana, we are adding staff.")
        onNodeWithText(AR.strings.send.localized()).performClick()

        // The replied label carries the answering user's login after a separator, so it is matched
        // as a substring.
        waitUntil(timeoutMillis = 10_000) {
            onAllNodesWithText("Replied · maria.manager@quickfix.test", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // single fails if no review or more than one carries that reviewer name, so a reply that
        // duplicated the review would also be caught.
        val saved = serverReviews(ReviewFiltersManager(104)).single { it.review.reviewerInfo?.name == "Dana Scott" }
        assertEquals(ReviewReviewStatus.REPLIED, saved.storeReview?.status)
        assertEquals("Thanks Dana, we are adding staff.", saved.storeReview?.storeReply?.comment)
        // The server must record the reply as given by a manager and under the logged-in user's
        // id.
        assertEquals(ReviewAnsweredBy.MANAGER, saved.review.answeredBy)
        assertEquals(server.user.id, saved.review.userAnsweredId)
    }

    @Test
    fun `store pages advance by the page size and a search restarts at the first page`() {
        val model = model()
        model.awaitStore(101)
        var state = model.state.value
        // The first page holds 20 of the 22 stores, so 20 is both the page size and the next
        // offset.
        assertEquals(20, state.stores.size)
        assertEquals(22, state.totalStores)
        assertEquals(0, state.storeQuery!!.offset)

        // A fetch-more appends the next page: offset 20 brings the last 2 stores, giving 101 and
        // 104 through 124, that is 1 + 21 = 22 ids in server order.
        model.onFetchMoreStores()
        state = model.await { it.stores.size > 20 }
        assertEquals(20, state.storeQuery!!.offset)
        assertEquals(listOf(101) + (104..124).toList(), state.stores.map { it.store.id })

        // A search replaces the list rather than appending to it, resets the offset to 0, sets the
        // total to the match count and moves the selection to the only match.
        model.onSearchStores("Harbor")
        model.awaitStore(104)
        state = model.state.value
        assertEquals(listOf(104), state.stores.map { it.store.id })
        assertEquals(1, state.totalStores)
        assertEquals(0, state.storeQuery!!.offset)
        assertEquals("Harbor", state.storeQuery!!.searchText)
    }

    @Test
    fun `quick successive searches end with the last query's list, total and selection`() {
        // With 30 ms per answer and a keystroke every 10 ms, answers for about three earlier
        // prefixes are still pending when a later one is sent, so they can come back after it.
        val slow = ReviewServerStandIn(dataDir = "stubs/data", login = "manager", latencyMillis = 30)
        val model = ReviewsManagerDashboardScreenModel(slow.store.value, slow.user, slow)
        model.awaitStore(101)
        // Typed a key at a time; the list asks for more stores whenever a short one fits on screen.
        fun type(text: String) = text.indices.forEach { model.onSearchStores(text.take(it + 1)); model.onFetchMoreStores(); Thread.sleep(10) }

        type("QF-0105")
        model.awaitStore(105)
        // The pause lets any late answers for earlier prefixes arrive; the list, total and
        // selection must still belong to the last query.
        Thread.sleep(500)
        assertEquals(listOf(listOf(105), 1, 105), model.state.value.run { listOf(stores.map { it.store.id }, totalStores, selectedStoreInfo?.selectedStore?.id) })

        // A query with no match must leave an empty list, a total of 0 and no selected store, not
        // the selection from the previous search.
        type("999")
        model.await { it.storeQuery?.searchText == "999" && it.stores.isEmpty() }
        Thread.sleep(500)
        assertEquals(listOf(emptyList<Int>(), 0, null), model.state.value.run { listOf(stores, totalStores, selectedStoreInfo) })
    }

    @Test
    fun `a filter change resets the review offset and reloads the first page`() {
        val model = model()
        val loaded = model.awaitStore(101)
        // The first load must equal the server's answer for store 101 with default filters, in the
        // same order.
        assertEquals(serverReviews(ReviewFiltersManager(101)).map { it.review.id }, loaded.reviews.map { it.id })

        // Asking for more moves the review offset to 20. The two pages together equal the server's
        // single 100-review answer only if the store has at most 40 reviews and the pages join
        // with no gap or repeat.
        model.onFetchMoreReviews()
        val more = model.await { it.selectedStoreInfo!!.filters!!.offset == 20 }.selectedStoreInfo!!
        assertEquals(serverReviews(ReviewFiltersManager(101, limit = 100)).map { it.review.id }, more.reviews.map { it.id })

        // The filter change is applied to state at once, so it is read without waiting, and the
        // offset goes back to 0.
        model.setSelectedStars(listOf(1, 2))
        val filters = model.state.value.selectedStoreInfo!!.filters!!
        assertEquals(0, filters.offset)
        assertEquals(listOf(1, 2), filters.ratings)

        val expected = serverReviews(ReviewFiltersManager(101, ratings = listOf(1, 2))).map { it.review.id }
        // The reload is done when the list equals the server's answer for ratings 1 and 2; the
        // first review of that list is then selected.
        val reloaded = model.await { s -> s.selectedStoreInfo!!.reviews.map { it.id } == expected }.selectedStoreInfo!!
        assertTrue(reloaded.reviews.all { it.rating <= 2 })
        assertEquals(expected.first(), reloaded.selectedReview?.id)

        // A next page still on its way when the filter changes does not land in the new list.
        val asked = CompletableDeferred<Unit>()
        // The wrapper fetches a next page (offset above 0), signals asked, then holds the result
        // until answer completes, so a stale page can be delivered after the filtered reload.
        val answer = CompletableDeferred<Unit>()
        val slow = ReviewsManagerDashboardScreenModel(server.store.value, server.user, object : ReplyCentralRepository by server {
            override suspend fun getAllReviewsManager(filters: ReviewFiltersManager) =
                server.getAllReviewsManager(filters).also { if (filters.offset > 0) { asked.complete(Unit); answer.await() } }
        })
        slow.awaitStore(101)
        slow.onFetchMoreReviews()
        // Changing the filter only after asked completes ensures the next-page request is already
        // in flight.
        runBlocking { withTimeout(10_000) { asked.await() } }
        slow.setSelectedStars(listOf(1, 2))
        // The new filter's first page has offset 0 and is not held, so it lands while the old page
        // is still waiting.
        slow.await { s -> s.selectedStoreInfo!!.reviews.map { it.id } == expected }
        // Releasing the held page and pausing gives it time to be applied if it would be; the list
        // and the offset must be unchanged.
        answer.complete(Unit)
        Thread.sleep(500)
        assertEquals(expected, slow.state.value.selectedStoreInfo!!.reviews.map { it.id })
        assertEquals(0, slow.state.value.selectedStoreInfo!!.filters!!.offset)
    }

    @Test
    fun `improve with AI fills the reply being edited from the AI`() {
        val model = model()
        // The review picked needs attention, and its text before the AI call is whatever selecting
        // it puts in textReply.
        val review = model.awaitStore(101).reviews.first { it.reply is Reply.RequiresAttention }
        model.onClickReview(review)
        val original = model.state.value.selectedStoreInfo!!.textReply

        // Done means loading has ended, editing is on, and the text is non-blank and differs from
        // the text before the call.
        model.improveWithAi(review)
        val info = model.await { s ->
            s.selectedStoreInfo!!.let { !it.loadingAiReply && it.editingReply && !it.textReply.isNullOrBlank() && it.textReply != original }
        }.selectedStoreInfo!!
        // The AI text must land on the same review that was asked about.
        assertEquals(review.id, info.selectedReview?.id)

        // A failed request keeps the text being edited and says so.
        val failing = ReviewsManagerDashboardScreenModel(server.store.value, server.user, object : ReplyCentralRepository by server {
            // error throws IllegalStateException, so every AI request from this model fails.
            override suspend fun trainStoreReviews(request: AcTrainingAiRequest) = error("AI unavailable")
        })
        // A replied review is chosen so the text being edited is its existing reply, which
        // toReplyText gives for comparison.
        val replied = failing.awaitStore(101).reviews.first { it.reply is Reply.Replied }
        failing.onClickReview(replied)
        // Dispatchers.Unconfined starts collecting right away on this thread, so the first event
        // emitted after this line is caught.
        val event = CoroutineScope(Dispatchers.Unconfined).async { failing.eventsFlow.first() }
        failing.improveWithAi(replied)
        // The cast fails the case if the first event is not a Notification, and its type must be
        // ERROR.
        assertEquals(NotificationType.ERROR, (runBlocking { withTimeout(10_000) { event.await() } } as ReviewsManagerDashboardScreenModel.Events.Notification).type)
        val kept = failing.state.value.selectedStoreInfo!!
        // Failure leaves the edited text as the existing reply and clears the loading flag.
        assertEquals(listOf(replied.toReplyText(), false), listOf(kept.textReply, kept.loadingAiReply))
    }

    @Test
    fun `automation settings and analytics range are saved for the selected store`() = runDesktopComposeUiTest(1440, 900) {
        val model = model()
        // The model's composable is set inside Host without a Navigator, so clicks change this
        // model and its state can be read directly.
        setContent { Host { model.managerDashboardComposable() } }
        model.awaitStore(101)
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(AR.strings.automation_settings.localized()).fetchSemanticsNodes().isNotEmpty() }

        onNodeWithText(AR.strings.automation_settings.localized()).performClick()
        // Turning on approval of each reply and saving sets requireAuthorization; the model state
        // is awaited first, then the server's stored config is read to show that the save reached
        // it.
        onNodeWithText(AR.strings.approve_each_reply.localized()).performClick()
        onNodeWithText(AR.strings.save_changes.localized()).performClick()
        waitUntil(timeoutMillis = 10_000) { model.state.value.selectedStoreInfo?.reviewConfigStore?.requireAuthorization == true }
        assertEquals(true, runBlocking { server.getReviewInfoStore(101) }.reviewConfigStore?.requireAuthorization)
        // Saving also closes the settings modal.
        assertEquals(false, model.state.value.selectedStoreInfo!!.configModalOpen)

        onNodeWithText(AR.strings.analytics.localized()).performClick()
        // Before a range is chosen, the total shown is the all-time one from state.
        val allTime = model.state.value.selectedStoreInfo!!.reviewAnalytics.totalReviews
        onNodeWithText("${AR.strings.total_reviews.localized()}: $allTime").assertExists()
        onNodeWithText(AR.strings.period_last_7_days.localized()).performClick()
        // Picking the last-7-days period sets analyticsDateSelected, and the expected total is
        // then asked from the server for that same start and end date.
        waitUntil(timeoutMillis = 10_000) { model.state.value.selectedStoreInfo!!.analyticsDateSelected.filter == SearchFilters.LAST_7_DAYS }
        val range = model.state.value.selectedStoreInfo!!.analyticsDateSelected
        val expected = runBlocking { server.getReviewAnalytics(101, null, range.startDate, range.endDate) }.totalReviews
        waitUntil(timeoutMillis = 10_000) { model.state.value.selectedStoreInfo!!.reviewAnalytics.totalReviews == expected }
        // The two totals must differ, or the label check could pass without the range taking
        // effect.
        assertNotEquals(allTime, expected)
        onNodeWithText("${AR.strings.total_reviews.localized()}: $expected").assertExists()
    }
}
