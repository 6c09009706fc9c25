/*
 * Drives the review-request settings screens of NotificationDashboardScreenModel for store 101 and
 * checks that every edit reaches both the model's state and the ReviewServerStandIn. It then
 * checks two pure helpers, one for previews and one for delays. Each UI test first blocks until
 * the model has loaded the review config, and only then sets content. After each action it polls
 * the model's state before reading the server back through saved(). The failing-save test wraps
 * the server so that only the three update calls throw, and confirms that neither state nor server
 * changes.
 */
package com.ralrovio.reply.central.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel
import com.ralrovio.stubs.ReviewServerStandIn
import java.io.IOException
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ReviewRequestSettingsTest {
    /**
     * JUnit creates a test instance per method by default, so each test builds its own server
     * object for store 101; zero latency lets calls return without a built-in pause.
     */
    private val server = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = 101, latencyMillis = 0)

    /**
     * The model takes the server for store, organization and its second argument, while repository
     * may be a wrapper; the call blocks up to 10 seconds until a config is present and loading has
     * ended, and withTimeout throws if that never happens.
     */
    private fun loadedModel(repository: ReplyCentralRepository = server) =
        NotificationDashboardScreenModel(server.store.value, server.organization, server, repository).also { model ->
            runBlocking { withTimeout(10_000) { model.state.first { it.reviewConfigNotifications != null && !it.loading } } }
        }

    /**
     * Reads the config as the server now holds it; the !! fails the test if store 101 has none.
     */
    private fun saved() = runBlocking { server.getReviewStoreConfigNotifications(101)!! }

    @Test
    fun `email subject is edited with its live preview and saved, the SMS switch and delay are saved`() = runDesktopComposeUiTest(1600, 1400) {
        val model = loadedModel()
        setContent { model.EmailSmsReviewComposable(ReviewBehaviourType.DEFAULT) {} }

        // Index 1 picks the second "Edit message" node; the subject field matched next shows that
        // it opens the email editor.
        onAllNodesWithText("Edit message")[1].performScrollTo().performClick()
        onNode(hasText("How was your repair at QuickFix Downtown?") and hasSetTextAction()).performTextReplacement("Your visit to @StoreName")
        // The preview swaps the placeholder for the store's name while editing, before anything is
        // saved.
        onNodeWithText("Your visit to QuickFix Downtown").assertExists()
        onNodeWithText("Save changes").performScrollTo().performClick()
        // The saved subject keeps the raw placeholder; only the preview substitutes it.
        waitUntil(timeoutMillis = 10_000) { model.state.value.reviewConfigNotifications?.emailConfig?.subject == "Your visit to @StoreName" }
        assertEquals("Your visit to @StoreName", saved().emailConfig?.subject)

        // onNode fails unless exactly one toggleable node exists; this SMS switch is expected to
        // start on, and it saves without pressing Save changes.
        onNode(isToggleable()).performScrollTo().performClick()
        waitUntil(timeoutMillis = 10_000) { model.state.value.reviewConfigNotifications?.smsEnabled == false }
        assertFalse(saved().smsEnabled)

        onNodeWithText("Delay time").performScrollTo().performClick()
        // The chosen option is stored as its minute count, 120.
        onNodeWithText("120 minutes").performClick()
        waitUntil(timeoutMillis = 10_000) { model.state.value.reviewConfigNotifications?.delay == 120 }
        assertEquals(120, saved().delay)
    }

    @Test
    fun `landing page texts keep their limits, save, cancel restores, the mandatory switch saves at once`() = runDesktopComposeUiTest(1600, 1400) {
        val model = loadedModel()
        setContent { model.LandingPageReviewComposable(ReviewBehaviourType.DEFAULT) }

        onNodeWithText("Edit message").performScrollTo().performClick()
        val oneStar = onNode(hasText("Terrible") and hasSetTextAction())
        // Worked: this replacement is 23 characters and is refused, so the field keeps "Terrible";
        // "Awful" at 5 characters fits, so the limit lies between the two.
        oneStar.performTextReplacement("Far too long for a star")
        oneStar.assertTextEquals("Terrible")
        oneStar.performTextReplacement("Awful")
        onNodeWithText("Save changes").performScrollTo().performClick()
        waitUntil(timeoutMillis = 10_000) { model.state.value.reviewConfigNotifications?.websiteConfig?.oneStarText == "Awful" }
        assertEquals("Awful", saved().websiteConfig?.oneStarText)

        onNodeWithText("Edit message").performScrollTo().performClick()
        onNode(hasText("Awful") and hasSetTextAction()).performTextReplacement("Meh")
        // hasClickAction keeps the match to the clickable Cancel rather than any other text
        // reading Cancel.
        onNode(hasText("Cancel") and hasClickAction()).performScrollTo().performClick()
        onNodeWithText("Meh").assertDoesNotExist()
        // After cancel the draft is gone and exactly two nodes still show the saved text.
        assertEquals(2, onAllNodesWithText("Awful").fetchSemanticsNodes().size)

        onNode(isToggleable()).performScrollTo().performClick()
        // Polls the server itself, since this switch saves at once; the next line checks that
        // saving it did not undo the one-star text saved earlier.
        waitUntil(timeoutMillis = 10_000) { saved().websiteConfig?.mandatoryField == false }
        assertEquals("Awful", saved().websiteConfig?.oneStarText)
    }

    @Test
    fun `a failed save shows the error and keeps the old config`() {
        // Delegation forwards every other call to the server, so loading works and only the three
        // saves throw IOException.
        val failing = object : ReplyCentralRepository by server {
            override suspend fun updateReviewSmsConfig(config: ReviewSmsConfig) = throw IOException("offline")
            override suspend fun updateReviewEmailConfig(config: ReviewEmailConfig) = throw IOException("offline")
            override suspend fun updateReviewWebsiteConfig(config: ReviewWebsiteConfig) = throw IOException("offline")
        }
        val model = loadedModel(failing)
        val before = model.state.value.reviewConfigNotifications!!
        // Subscribes only after each change call, so the test relies on eventsFlow holding the
        // error until it is collected; events of other types are skipped.
        fun awaitError() = runBlocking {
            withTimeout(10_000) { model.eventsFlow.filterIsInstance<NotificationDashboardScreenModel.Events.Notification>().first() }
        }

        model.onReviewSmsChange(ReviewSmsConfig("New text"))
        assertEquals(NotificationType.ERROR, awaitError().type)
        model.onReviewEmailChange(before.emailConfig!!.copy(subject = "New subject"))
        assertEquals(NotificationType.ERROR, awaitError().type)
        // Negating the current value makes this a real change rather than a no-op.
        model.handleReviewLandingPageMandatoryField(!before.websiteConfig!!.mandatoryField)
        assertEquals(NotificationType.ERROR, awaitError().type)
        // Neither the model's state nor the server keeps any of the three failed edits.
        assertEquals(before, model.state.value.reviewConfigNotifications)
        assertEquals(before, saved())
    }

    @Test
    fun `previews put the store name in for the placeholder in any case`() {
        // Both spellings of the store placeholder are replaced, ignoring case; the customer
        // placeholder in the next line is left as written.
        assertEquals("Thanks from QuickFix, QuickFix team", replacePreviewInfo("Thanks from @StoreName, @storename team", "QuickFix"))
        assertEquals("Hi @CustomerName", replacePreviewInfo("Hi @CustomerName", "QuickFix"))
    }

    @Test
    fun `a saved delay shows as its option and anything else as thirty minutes`() {
        // Every option maps back from its own minute count; null, and 15, which matches no option,
        // both fall back to THIRTY.
        DelayReviewRequests.entries.forEach { assertEquals(it, it.minutes.toDelayRequest()) }
        assertEquals(DelayReviewRequests.THIRTY, null.toDelayRequest())
        assertEquals(DelayReviewRequests.THIRTY, 15.toDelayRequest())
    }
}
