/*
 * Walks a single store through TeachAiScreenModel's modes, TEACH, FINALIZE and SETUP, against a
 * server object holding that store's review pages, once through the composed screen and otherwise
 * by calling the model. Each case makes a fresh server for one store id, starts a model in a given
 * mode and waits on its state with a ten-second limit. After the actions it reads the server back
 * to check what was saved: the selected training replies, the assigned reviews and the store's
 * requireAuthorization flag.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runComposeUiTest
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import com.ralrovio.reply.central.teach.TeachAiScreen.Mode
import com.ralrovio.reply.central.teach.TeachAiScreen.ReplyMethod
import com.ralrovio.stubs.ReviewServerStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TeachAiTest {
    /**
     * Every call builds a new server for the given store with no latency, so servers from separate
     * calls share no saved data.
     */
    private fun server(store: Int) = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = store, latencyMillis = 0)

    private fun model(server: ReviewServerStandIn, mode: Mode) = TeachAiScreenModel(server.store.value, mode, server)

    /**
     * Keeps waiting while test returns null or false; any other value ends the wait and is
     * returned, so await { it.replyMethod } yields the first non-null method. test runs twice on
     * the matching state, so it must give the same answer both times.
     */
    private fun <T> TeachAiScreenModel.await(test: (TeachAiScreenModel.State) -> T?): T =
        runBlocking { withTimeout(10_000) { state.first { test(it) != null && test(it) != false } }.let { test(it)!! } }

    /** Listens from now on, as the screen does. */
    private fun <T> Flow<T>.next() = CoroutineScope(Dispatchers.Unconfined).async { first() }

    /**
     * Returns the first state in the given mode that has finished loading and holds at least one
     * review.
     */
    private fun TeachAiScreenModel.loaded(mode: Mode) = await { s -> s.takeIf { it.mode == mode && !it.loading && it.reviews.isNotEmpty() } }

    /**
     * Phase1 answers with the training entries saved for the store, keyed by trainingId so a case
     * can look up each one's saved response and selected flag; the cast fails if the server
     * answers with another type.
     */
    private fun phase1(server: ReviewServerStandIn, store: Int) = runBlocking {
        (server.trainStoreReviews(AcTrainingAiRequest.Phase1(store)) as AcTrainingAiResponse.Phase1).trainingStores.associateBy { it.trainingId }
    }

    @OptIn(ExperimentalTestApi::class)
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a store with few reviews goes from TEACH to FINALIZE, approves an edited reply, sets up and opens the dashboard`() = runComposeUiTest {
        val server = server(104)
        val model = model(server, Mode.TEACH)
        setContent { TeachAiComposable(model) }

        // Page p04 has fewer than 5 usable reviews, so the teaching step is skipped.
        waitForText(AR.strings.finalize_ai_title.localized())
        // FINALIZE opens with tr-1, tr-3 and tr-5 already selected, leaving tr-2 to approve.
        assertEquals(listOf("tr-1", "tr-3", "tr-5"), model.loaded(Mode.FINALIZE).selectedReviews)
        onNodeWithText(AR.strings.training_review_2.localized()).assertExists()

        // The first edit and approve buttons act on tr-2, as the wait below confirms, and the
        // replacement text goes into the only text field.
        onAllNodesWithText(AR.strings.edit_reply.localized())[0].performClick()
        onNode(hasSetTextAction()).performTextReplacement("Thanks, we will do better.")
        onAllNodesWithText(AR.strings.approve.localized())[0].performClick()
        waitUntil(timeoutMillis = 10_000) { "tr-2" in model.state.value.selectedReviews }
        assertEquals("Thanks, we will do better.", model.state.value.reviews.first { it.id == "tr-2" }.reply)

        // Continuing moves to SETUP, which starts at FULLY_AUTOMATED for this store before the
        // other method is picked.
        onNodeWithText(AR.strings.continue_button.localized()).performClick()
        waitForText(AR.strings.setup_reply_method_title.localized())
        waitUntil(timeoutMillis = 10_000) { model.state.value.replyMethod == ReplyMethod.FULLY_AUTOMATED }
        onNodeWithText(AR.strings.auto_generation_method.localized()).performClick()
        // The listener is started before the click so that the next-screen event is not missed.
        val event = model.eventsFlow.next()
        onNodeWithText(AR.strings.generate_replies.localized()).performClick()
        assertEquals(TeachAiScreenModel.Events.OnNextScreen, runBlocking { withTimeout(10_000) { event.await() } })

        // Choosing auto generation is saved as requireAuthorization true.
        assertEquals(true, runBlocking { server.getReviewConfigStore(104) }?.requireAuthorization)
        val approved = phase1(server, 104)
        assertEquals("Thanks, we will do better.", approved.getValue("tr-2").response)
        // The saved selection gains tr-2 with its edited reply, in training id order.
        assertEquals(listOf("tr-1", "tr-2", "tr-3", "tr-5"), approved.values.filter { it.selected }.map { it.trainingId })
    }

    @Test
    fun `TEACH shows the active replied reviews, toggles the selection and saves it on continue`() {
        val server = server(103)
        val model = model(server, Mode.TEACH)
        val reviews = model.loaded(Mode.TEACH).reviews
        // Only active replied reviews are listed: each of the 6 has both texts and none is local.
        assertEquals(6, reviews.size)
        assertTrue(reviews.all { it.reply.isNotBlank() && it.review.isNotBlank() && !it.isLocal })

        val (first, second) = reviews
        // Selecting toggles, so first, then second twice, leaves only first.
        model.onSelectReview(first.id)
        model.onSelectReview(second.id)
        model.onSelectReview(second.id)
        assertEquals(listOf(first.id), model.state.value.selectedReviews)
        // Approving a new reply also toggles the selection but always stores the text, so the
        // second approval drops second yet keeps "newer reply".
        model.onApproveNewReply(second.id, "new reply")
        assertEquals(listOf(first.id, second.id), model.state.value.selectedReviews)
        model.onApproveNewReply(second.id, "newer reply")
        assertEquals(listOf(first.id), model.state.value.selectedReviews)
        assertEquals("newer reply", model.state.value.reviews.first { it.id == second.id }.reply)

        model.onFinalize()
        // FINALIZE is set before its training replies load.
        assertTrue(model.await { s -> s.takeIf { it.mode == Mode.FINALIZE && it.reviews.any { r -> r.isLocal } } }.reviews.all { it.isLocal })
        // onFinalize saves the selection as the store's assigned reviews, here only first.
        assertEquals(listOf(first.id), runBlocking { server.getAssignedReviewsStore(103) })
    }

    @Test
    fun `SETUP reads the method from the store config and saves the chosen one`() {
        val server = server(105) // requireAuthorization = true
        val model = model(server, Mode.SETUP)
        // The stored requireAuthorization true reads as AUTO_GENERATION.
        assertEquals(ReplyMethod.AUTO_GENERATION, model.await { it.replyMethod })
        model.onSelectMethod(ReplyMethod.FULLY_AUTOMATED)
        val event = model.eventsFlow.next()
        model.onGenerateReplies()
        runBlocking { withTimeout(10_000) { event.await() } }
        // FULLY_AUTOMATED is saved as requireAuthorization false, and a new model on the same
        // server reads it back.
        assertEquals(false, runBlocking { server.getReviewConfigStore(105) }?.requireAuthorization)
        assertEquals(ReplyMethod.FULLY_AUTOMATED, model(server, Mode.SETUP).await { it.replyMethod })
    }
}
