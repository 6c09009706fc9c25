/*
 * Tests NotificationDashboardScreenModel's list of review-request recipients and its CSV contact
 * import for store 101. The list path covers loading with default origin types, search, origin and
 * date filters, paging by offset, the FAQ shown for an empty unfiltered store, and ticket
 * redirects. The import path runs template download, file drop, per-row checks against the import
 * allowance, upload, and the failure and clear cases. Action objects such as SearchAction and
 * SubmitCsvDataAction are invoked as functions that call into the model. CSV files are written
 * into a fresh temporary directory per test, with the template header first.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.client.model.review.AvailableImportContact
import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.replycentral.NotificationReviewRecipient
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.stubs.ReviewServerStandIn
import java.io.File
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel.Events
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel.State

class NotificationDashboardTest {
    /**
     * JUnit builds a new test instance, and so a new server object, for every method by default.
     */
    private val server = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = 101, latencyMillis = 0)

    /**
     * JUnit injects a new empty directory for each test.
     */
    @TempDir
    lateinit var dir: File

    /**
     * on supplies the store, the organization and the model's third argument; repository may be a
     * wrapper around it.
     */
    private fun model(repository: ReplyCentralRepository = server, on: ReviewServerStandIn = server) =
        NotificationDashboardScreenModel(on.store.value, on.organization, on, repository)

    /**
     * Returns the first state that passes check, the current one included, and throws after 10
     * seconds.
     */
    private fun NotificationDashboardScreenModel.await(check: (State) -> Boolean) =
        runBlocking { withTimeout(10_000) { state.first(check) } }

    /**
     * reified lets filterIsInstance test for T at run time, so events of other types are skipped.
     */
    private inline fun <reified T : Events> NotificationDashboardScreenModel.awaitEvent(): T =
        runBlocking { withTimeout(10_000) { eventsFlow.filterIsInstance<T>().first() } }

    /**
     * Rows are joined under the template header with newlines and no trailing newline; the path
     * string is returned because onFileDropped takes a path.
     */
    private fun csv(name: String, vararg rows: String) =
        File(dir, name).apply { writeText((listOf(HEADER) + rows).joinToString("\n")) }.path

    @Test
    fun `recipients load and are searched, the template downloads, a written CSV is checked and uploaded`() {
        val model = model()
        val loaded = model.await { !it.loading }
        // On load only these two origin types are selected.
        assertEquals(listOf(ReviewRecipientOriginLocationTypes.CLIENT_UPLOAD, ReviewRecipientOriginLocationTypes.CHECKIN_TICKET), loaded.originTypes)
        assertTrue(loaded.notificationsReviews.isNotEmpty())

        SearchAction(model)("smith")
        // An offset equal to the list size marks a finished reload, so a stale list cannot match.
        val found = model.await { it.searchText == "smith" && it.offset == it.notificationsReviews.size && it.notificationsReviews.size in 1..5 }
        assertTrue(found.notificationsReviews.all { it.name.contains("smith", ignoreCase = true) })

        model.onDownloadCsvTemplate(dir.path)
        assertEquals(NotificationType.SUCCESS, model.awaitEvent<Events.Notification>().type)
        // The template is written under the TEMPLATE name, and its first line is HEADER.
        assertEquals(HEADER, File(dir, TEMPLATE).readLines().first())

        model.handleImportModal(true)
        // Opening the import modal loads the store's allowance, kept here to check the count after
        // upload.
        val allowance = model.await { it.showImportModal && it.maxImportContacts > 0 }.availableImportContacts
        // Two rows: one complete, one with an invalid email.
        model.onFileDropped(csv("contacts.csv", "Zoe,Smith,zoe.smith@mail.test,+1,(555) 123-4567,VIP", "Bad,Smith,not-an-email,,,"))
        val checked = model.await { it.importNotificationReview.size == 2 && it.fileName == "contacts.csv" }
        // One valid row is enough to allow the submit.
        assertTrue(checked.allowSubmit)

        SubmitCsvDataAction(model)()
        assertEquals(NotificationType.SUCCESS, model.awaitEvent<Events.Notification>().type)
        val done = model.await { s -> !s.showUploadCsvModal && s.notificationsReviews.any { it.name == "Zoe Smith" } }
        assertTrue(done.importNotificationReview.isEmpty() && done.fileName.isEmpty())
        assertFalse(done.notificationsReviews.any { it.name == "Bad Smith" })
        // Worked: only the valid row is uploaded, so an allowance of N drops to N - 1.
        assertEquals(allowance - 1, runBlocking { server.getAvailableImportContact(101) }.availableContacts)
    }

    @Test
    fun `rows are read by the template's header names and a file missing a column is one import error`() {
        val model = model()
        model.await { !it.loading }
        // The header lists the template columns in another order, so values must be found by
        // column name.
        val shuffled = listOf(
            listOf("Notes", "Phone number", "Email Address*", "Last Name*", "Country Code", "Name*"),
            listOf(" VIP ", "(555) 123-4567", "ann@mail.test", "Lee", "+44", " Ann "),
        )
        // The job takes the rows as lists of strings, header first, and is run directly here.
        runBlocking { ProcessDataFileJob(shuffled, model)() }
        val row = model.state.value.importNotificationReview.single()
        // Worked: " Ann " and " VIP " are trimmed, "+44" becomes "44", "(555) 123-4567" becomes
        // "555 1234567", and the row is numbered 1; exceedLimit is reset first because it depends
        // on the allowance.
        assertEquals(CsvUser.NewCsvUser(1, "Ann", "Lee", "ann@mail.test", "44", "555 1234567", "VIP"), row.copy(exceedLimit = false))
        assertTrue(model.state.value.allowSubmit)

        model.onClearCsvFile()
        // Dropping the first item removes the Notes column from the header and its value from the
        // row, which yields one ERROR notification and no rows.
        runBlocking { ProcessDataFileJob(listOf(shuffled[0].drop(1), shuffled[1].drop(1)), model)() }
        val error = model.awaitEvent<Events.Notification>()
        assertEquals(NotificationType.ERROR, error.type)
        assertTrue(model.state.value.importNotificationReview.isEmpty())
        assertFalse(model.state.value.allowSubmit)
    }

    @Test
    fun `only a csv file is read, and clearing discards it`() {
        val model = model()
        model.await { !it.loading }
        val text = File(dir, "contacts.txt").apply { writeText(HEADER + "\nA,B,a@b.test,,,") }
        // A non-csv file still records its name, but it sets invalidImportFile and reads no rows.
        model.onFileDropped(text.path)
        val invalid = model.await { it.fileName == "contacts.txt" }
        assertTrue(invalid.invalidImportFile)
        assertTrue(invalid.importNotificationReview.isEmpty())

        model.onFileDropped(csv("ok.csv", "A,B,a@b.test,,,"))
        val valid = model.await { it.fileName == "ok.csv" && it.importNotificationReview.isNotEmpty() }
        assertFalse(valid.invalidImportFile)

        ClearCsvFileAction(model)()
        val cleared = model.state.value
        // Clearing drops the name, the file, the rows and the submit permission.
        assertTrue(cleared.fileName.isEmpty() && cleared.importFile == null && cleared.importNotificationReview.isEmpty() && !cleared.allowSubmit)
    }

    @Test
    fun `submit needs a valid row within the allowance, and no allowance ignores a file`() {
        var available = 5
        // available sets the allowance returned to the model; the validator flags every email
        // starting with "over" as over the limit.
        val repository = object : ReplyCentralRepository by server {
            override suspend fun getAvailableImportContact(storeId: Int) = AvailableImportContact(available, 0)
            override suspend fun validateCustomersCsv(storeId: Int, newCustomersData: List<CsvUser.NewCsvUser>) =
                newCustomersData.map { it.copy(exceedLimit = it.email.startsWith("over")) }
        }
        val model = model(repository)
        model.await { !it.loading }
        // Each row fails in one way: over the limit, an invalid email, an empty name, and a phone
        // given with no country code.
        model.onFileDropped(csv("a.csv", "A,B,over@b.test,,,", "C,D,bad-email,,,", ",E,e@b.test,,,", "F,G,f@b.test,,123,"))
        val refused = model.await { it.fileName == "a.csv" && it.importNotificationReview.size == 4 }
        assertFalse(refused.allowSubmit)

        // One row over the limit beside one valid row is enough to allow the submit.
        model.onFileDropped(csv("b.csv", "A,B,over@b.test,,,", "C,D,c@b.test,,,"))
        assertTrue(model.await { it.fileName == "b.csv" && it.importNotificationReview.size == 2 }.allowSubmit)

        ClearCsvFileAction(model)()
        // With an allowance of 0, a dropped file is ignored: it leaves no name and no rows.
        available = 0
        model.onFileDropped(csv("c.csv", "C,D,c@b.test,,,"))
        // No state change comes to wait for, so a fixed pause gives the drop time to be handled.
        Thread.sleep(300)
        assertTrue(model.state.value.fileName.isEmpty() && model.state.value.importNotificationReview.isEmpty())
    }

    @Test
    fun `a failed upload reopens the import modal with the rows kept`() {
        val repository = object : ReplyCentralRepository by server {
            override suspend fun uploadCustomerCsv(storeId: Int, contacts: List<CsvUser.NewCsvUser>): List<CsvUser.NewCsvUser>? =
                throw java.io.IOException("offline")
        }
        val model = model(repository)
        model.await { !it.loading }
        model.handleImportModal(true)
        model.onFileDropped(csv("a.csv", "A,B,a@b.test,,,"))
        model.await { it.allowSubmit }
        model.onSubmitCsvData()
        // A failed upload closes the upload modal, sets uploadError and reopens the import modal
        // with the file and rows intact.
        val failed = model.await { it.uploadError && it.showImportModal }
        assertFalse(failed.showUploadCsvModal || failed.uploadingCsvdata)
        assertEquals("a.csv", failed.fileName)
        assertEquals(1, failed.importNotificationReview.size)
    }

    @Test
    fun `paging stops at a short page and each filter reloads from the first page`() {
        val model = model()
        model.await { !it.loading }
        ResetFiltersAction(model)()
        // With no origin filter the first page holds 30 rows, so offset is 30.
        val first = model.await { it.originTypes.isEmpty() && it.offset == 30 }
        assertTrue(first.allowFetch)
        model.onFetchMoreReviews()
        val all = model.await { it.offset > 30 }
        // The second read returned a short page, so fetching more is turned off.
        assertFalse(all.allowFetch)
        assertEquals(first.notificationsReviews, all.notificationsReviews.take(30))
        // offset always counts the rows loaded so far.
        assertEquals(all.notificationsReviews.size, all.offset)
        model.onFetchMoreReviews()
        Thread.sleep(200)
        // A further fetch after the short page leaves offset unchanged.
        assertEquals(all.offset, model.state.value.offset)

        // The filter takes origin type names as strings and reloads from the first page; an offset
        // below 30 shows a single short page.
        model.onStatusFilter(listOf("CLIENT_UPLOAD"))
        val uploads = model.await { it.originTypes.size == 1 && it.offset == it.notificationsReviews.size && it.offset in 1..29 }
        assertTrue(uploads.notificationsReviews.all { it is NotificationReviewRecipient.Upload })

        // Covers the seven days up to the end of the current date range.
        val week = DateFilter(SearchFilters.LAST_7_DAYS, all.dateFilter.endDate - 7.days, all.dateFilter.endDate)
        model.onDateFilter(week)
        val recent = model.await { it.dateFilter == week && it.offset == it.notificationsReviews.size }
        // The date filter narrows the list already filtered to uploads, and every row it keeps was
        // created on or after its start.
        assertTrue(recent.notificationsReviews.size < uploads.notificationsReviews.size)
        assertTrue(recent.notificationsReviews.all { it.createdAt!!.toEpochMilliseconds() >= week.startDate.toEpochMilliseconds() })
    }

    @Test
    fun `the FAQ shows only when nothing is filtered and nothing was found`() {
        val store104 = ReviewServerStandIn(dataDir = "stubs/data", login = "store", storeId = 104, latencyMillis = 0)
        val empty = model(store104, store104)
        // Store 104 has no recipients, so the FAQ shows when no filter is set.
        assertTrue(empty.await { !it.loading }.showFaq)
        empty.onStatusFilter(listOf("CLIENT_UPLOAD"))
        // An active filter hides the FAQ; a fixed pause lets the reload finish.
        Thread.sleep(300)
        assertFalse(empty.state.value.showFaq)
        ResetFiltersAction(empty)()
        assertTrue(empty.await { it.originTypes.isEmpty() && it.showFaq }.notificationsReviews.isEmpty())

        val model = model()
        model.await { !it.loading }
        model.onSearch("no such customer")
        // A search that finds nothing does not show the FAQ either.
        val none = model.await { it.searchText.isNotEmpty() && !it.allowFetch && it.notificationsReviews.isEmpty() }
        assertFalse(none.showFaq)
    }

    @Test
    fun `a ticket row opens its ticket, an unknown ticket shows an error, back leaves`() {
        val model = model()
        model.await { !it.loading }
        ResetFiltersAction(model)()
        val rows = model.await { it.originTypes.isEmpty() && it.offset == 30 }.notificationsReviews
        val ticket = rows.first { it is NotificationReviewRecipient.Ticket && it.ticketUuid == "tk-7f3a-0001" }
        // A ticket row resolves to its ticket and emits TicketSummary with its uuid.
        RedirectTicketAction(ticket, model)()
        assertEquals("tk-7f3a-0001", model.awaitEvent<Events.TicketSummary>().ticket.uuid)

        // A ticket the server cannot find gives an ERROR notification instead.
        RedirectTicketAction(rows.first { it is NotificationReviewRecipient.Ticket && it.ticketUuid == "tk-0000-dead" }, model)()
        assertEquals(NotificationType.ERROR, model.awaitEvent<Events.Notification>().type)

        model.onBack()
        model.awaitEvent<Events.Back>()
    }

    companion object {
        /**
         * Column names in template order; rows written by csv() follow this order.
         */
        const val HEADER = "Name*,Last Name*,Email Address*,Country Code,Phone number,Notes"
        const val TEMPLATE = "Contact Import CSV - Review Requests.csv"
    }
}
