/*
 * Tests the steps of ConnectAccountScreenModel: linking a Google account, picking a business page,
 * the connection-request form, paged page loading, mapping server statuses to steps, and the CPR
 * connection. Each test builds a ReviewServerStandIn for a store id whose data places it at a
 * given step. Most tests wrap that server in an object that delegates to it but overrides one call
 * to observe, gate or fail it. The model receives the wrapper as its repository and takes its user
 * and store from the server object. Helpers block on state or events with a 10 second timeout, and
 * event listeners are attached before the action that emits.
 */
package com.ralrovio.reply.central.connection

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.socialMedia.SocialMediaAuthChallengeCode
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaConfigStore
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.reply.central.connection.ConnectAccountScreenModel.Events
import com.ralrovio.reply.central.connection.ConnectAccountScreenModel.FormStatus
import com.ralrovio.stubs.ReviewServerStandIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConnectAccountTest {
    /**
     * The "cpr" login is used below for stores whose organization uses the CPR behaviour.
     */
    private fun server(store: Int, login: String = "store") =
        ReviewServerStandIn(dataDir = "stubs/data", login = login, storeId = store, latencyMillis = 0)

    /**
     * stand defaults to a cast of server, so a caller passing a wrapper must also pass the server
     * object or the cast throws ClassCastException.
     */
    private fun model(server: ReplyCentralRepository, stand: ReviewServerStandIn = server as ReviewServerStandIn) =
        ConnectAccountScreenModel(stand.user, stand.store.value, server)

    /**
     * Waits for the first state where test gives neither null nor false, then runs test again on
     * that state to return its value; so await { it.connectAccountStatus } returns the first
     * non-null status, and a Boolean test returns true.
     */
    private fun <T> ConnectAccountScreenModel.await(test: (ConnectAccountScreenModel.State) -> T?): T =
        runBlocking { withTimeout(10_000) { state.first { test(it) != null && test(it) != false } }.let { test(it)!! } }

    /** Listens from now on, as the screen does. */
    private fun <T> Flow<T>.next() = CoroutineScope(Dispatchers.Unconfined).async { first() }
    /**
     * Blocks up to 10 seconds for a Deferred started with next().
     */
    private fun <T> kotlinx.coroutines.Deferred<T>.get() = runBlocking { withTimeout(10_000) { await() } }

    @OptIn(ExperimentalTestApi::class)
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a store links its Google account, picks a page and starts the teaching`() {
        val server = server(102)
        // Issuing the sign-in URL links the stand-in's account; the call then ends cancelled, so no browser is opened.
        val issued = CompletableDeferred<Unit>()
        val repository = object : ReplyCentralRepository by server {
            override suspend fun verifyAndGetUrlAuthCode(challengeCode: SocialMediaAuthChallengeCode): String {
                server.verifyAndGetUrlAuthCode(challengeCode).also { issued.complete(Unit) }
                throw CancellationException("no browser in tests")
            }
        }
        val model = model(repository, server)
        // Store 102 starts with no linked account.
        assertEquals(ConnectAccountStatus.ACCOUNT_NOT_CONNECTED, model.await { it.connectAccountStatus })
        model.connectGoogleBusinessAccount()
        issued.get()
        // The server now holds the linked account id even though the sign-in call ended cancelled.
        assertEquals("acc-quickfix-group", runBlocking { server.getSocialMediaConfigStore(102)?.accountId })

        runComposeUiTest {
            // shown lets the test drop and restore the screen without leaving the test.
            var shown by mutableStateOf(true)
            setContent { if (shown) ConnectAccountComposable(model) }
            // The screen re-checks while listening, and moves on to the account's pages.
            waitForText("QuickFix Airport")
            assertTrue(model.state.value.listenConfigStoreStatus)
            // At least one listed page is marked as taken by another store.
            onAllNodesWithText(AR.strings.page_assigned_to_other_store.localized())[0].assertExists()
            // Leaving the screen lowers the flag; coming back keeps the step.
            shown = false
            // Lets the screen's disposal run before the flag is read.
            waitForIdle()
            assertFalse(model.state.value.listenConfigStoreStatus)
            shown = true

            onNodeWithText("QuickFix Airport").performClick()
            waitForText(AR.strings.account_connected.localized())
            // Picking the page stores its id on the server for store 102.
            assertEquals("p02", runBlocking { server.getSocialMediaConfigStore(102)?.pageId })
            // Listening starts before the click, so the NextScreen event cannot be emitted unseen.
            val event = model.eventsFlow.next()
            onNodeWithText(AR.strings.start_reviews.localized()).performClick()
            assertEquals(Events.NextScreen, event.get())
        }
    }

    @Test
    fun `the request form sends only a complete form with a 7 to 15 character phone, and shows a server error`() {
        val server = server(102)
        // When set, the wrapper throws before reaching the server, so no request is recorded.
        var failing = false
        val repository = object : ReplyCentralRepository by server {
            override suspend fun requestGoogleAccountConnection(name: String, email: String, phone: String, store_id: Int, user_id: String) =
                if (failing) error("server down") else server.requestGoogleAccountConnection(name, email, phone, store_id, user_id)
        }
        val model = model(repository, server)
        // Waits for the initial load before the form is used.
        model.await { it.connectAccountStatus }

        // As the form does: fields first, then name and email judged, the phone left to the model.
        fun submit(name: String, email: String, phone: String): ConnectAccountScreenModel.State {
            model.onNameChange(name)
            model.onEmailChange(email)
            model.onPhoneChange(phone)
            model.onNameError(if (name.isNotBlank()) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            model.onEmailError(if ("@" in email) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            // Resetting the phone error to NONE lets the wait below tell a fresh judgement from
            // the previous submit's.
            model.onPhoneError(ErrorStatus.NONE)
            model.onSubmitPermissionsRequest()
            // Returns once the model has judged the phone and is no longer loading.
            return model.await { s -> s.takeIf { it.validPhoneNumber != ErrorStatus.NONE && it.formStatus != FormStatus.LOADING } }
        }

        val incomplete = AR.strings.reviews_not_connected_account_form_incomplete.localized()
        val empty = submit("", "", "")
        assertEquals(listOf(ErrorStatus.FAIL, ErrorStatus.FAIL, ErrorStatus.FAIL), listOf(empty.validName, empty.validEmail, empty.validPhoneNumber))
        assertEquals(incomplete, empty.errorMessage)
        // Worked bounds: 6 digits fail, 7 and 15 pass, and 16 fail; a valid form ends in SUCCESS
        // with an empty message, and an invalid one ends in NONE with the incomplete message.
        for ((phone, valid) in listOf("123456" to false, "1234567" to true, "123456789012345" to true, "1234567890123456" to false)) {
            val state = submit("Anna", "anna@mail.test", phone)
            assertEquals(if (valid) FormStatus.SUCCESS else FormStatus.NONE, state.formStatus, phone)
            assertEquals(if (valid) "" else incomplete, state.errorMessage, phone)
        }
        // Only the two valid forms reached the server; the phone is the third recorded field.
        assertEquals(listOf("1234567", "123456789012345"), server.supportRequests.map { it[2] })
        // A request is recorded as name, email, phone, the store id as text, and the user id.
        assertEquals(listOf("Anna", "anna@mail.test", "1234567", "102", server.user.id), server.supportRequests[0])

        failing = true
        // 5551234 has 7 digits, so it passes validation and only the server call fails.
        val failed = submit("Anna", "anna@mail.test", "5551234")
        assertEquals(FormStatus.NONE, failed.formStatus)
        assertEquals(AR.strings.reviews_not_connected_account_form_error.localized(), failed.errorMessage)
        // The failed request left no record, so the count stays at the two earlier ones.
        assertEquals(2, server.supportRequests.size)
    }

    @Test
    fun `changing the page reloads the pages 50 at a time until a short page, marking other stores' pages`() {
        // Store 103 is already connected, with page p03.
        val server = server(103)
        val reads = mutableListOf<Pair<Int, Int>>()
        val repository = object : ReplyCentralRepository by server {
            // Records each read as offset to limit, in call order.
            override suspend fun getPages(accountId: String?, limit: Int, offset: Int) =
                server.getPages(accountId, limit, offset).also { reads += offset to limit }
        }
        val model = model(repository, server)
        assertEquals(ConnectAccountStatus.ACCOUNT_CONNECTED, model.await { it.connectAccountStatus })
        assertEquals("p03", model.state.value.businessPage?.id)

        // Going back to page selection reloads the pages from the start.
        model.goToStep(ConnectAccountStatus.SELECT_PAGE)
        val pages = model.await { s -> s.businessPages.takeIf { it.isNotEmpty() && !s.loadingPages } }
        // Worked: the first read of 50 returns a full page, so a second read starts at 50; it
        // returns 12, fewer than 50, so loading stops at 62 pages.
        assertEquals(listOf(0 to 50, 50 to 50), reads)
        assertEquals(62, pages.size)
        val assigned = pages.associate { it.id to it.hasAssignedStores }
        assertEquals(true, assigned["p01"])
        assertEquals(false, assigned["p02"])
        assertEquals(false, assigned["p03"], "the store's own page is not taken")
        // Reloading the list keeps the store's selected page.
        assertEquals("p03", model.state.value.businessPage?.id)
    }

    @Test
    fun `each server status maps to its step, and a ready store's start is not lost before the screen listens`() {
        val server = server(103)
        // When set, this config replaces the server's answer to the next status read.
        var late: SocialMediaConfigStore? = null
        val model = model(object : ReplyCentralRepository by server {
            override suspend fun getSocialMediaConfigStore(storeId: Int) = late ?: server.getSocialMediaConfigStore(storeId)
        }, server)
        model.await { it.connectAccountStatus }
        assertEquals(ConnectAccountStatus.SELECT_PAGE, model.getScreenStatus(SocialMediaCheckInStatus.MISSING_PAGE))
        assertEquals(ConnectAccountStatus.ACCOUNT_NOT_CONNECTED, model.getScreenStatus(SocialMediaCheckInStatus.MISSING_ACCOUNT))
        assertEquals(ConnectAccountStatus.ACCOUNT_CONNECTED, model.getScreenStatus(SocialMediaCheckInStatus.MISSING_SETUP))
        // A re-check that read the server before the page was picked returns after it: nothing changes.
        late = model.state.value.socialMediaConfigStore!!.copy(pageId = null)
        model.validateConfigStoreStatus(103)
        // Gives the re-check time to finish before the state is compared.
        runBlocking { delay(500) }
        assertEquals(listOf(ConnectAccountStatus.ACCOUNT_CONNECTED, "p03", false), model.state.value.run { listOf(connectAccountStatus, socialMediaConfigStore?.pageId, listenConfigStoreStatus) })

        // Store 101 is fully set up, so the model emits NextScreen during its own load.
        val ready = model(server(101))
        runBlocking {
            delay(300) // the screen starts collecting after the model has loaded
            // The event still arrives although collection starts 300 ms after it was emitted, so
            // eventsFlow holds it until it is collected.
            assertEquals(Events.NextScreen, withTimeout(10_000) { ready.eventsFlow.first() })
        }
        // A ready store is given no step of its own.
        assertNull(ready.state.value.connectAccountStatus)
    }

    @Test
    fun `a CPR store connects and opens the dashboard, a failure shows the error and back returns to the welcome step`() {
        val central = model(server(201, login = "cpr"))
        // Store 201's organization uses the CPR behaviour.
        assertEquals(ReviewBehaviourType.CPR, central.await { it.organizationConfig }.customBehaviourType)
        val event = central.eventsFlow.next()
        central.connectCprAccount()
        assertEquals(Events.ReviewsDashboard, event.get())
        // The loading flag stays set after the dashboard event.
        assertTrue(central.state.value.isCprSetupLoading)

        // Store 202's CPR connection fails, which sets the error flag and clears loading.
        val kiosk = model(server(202, login = "cpr"))
        kiosk.await { it.organizationConfig }
        kiosk.connectCprAccount()
        kiosk.await { it.errorCprConnection }
        assertFalse(kiosk.state.value.isCprSetupLoading)
        // Going back to the welcome step clears both the error flag and the loading flag.
        kiosk.goToWelcomeCpr()
        assertFalse(kiosk.state.value.errorCprConnection || kiosk.state.value.isCprSetupLoading)
    }
}
