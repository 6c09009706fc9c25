/*
 * Turns parsed CSV rows into new-customer records, sends them to the repository for validation
 * against the current store, and stores the validated rows in the screen model's state. A null or
 * empty list, or an exception while reading or validating, emits an error notification event
 * instead and leaves the state unchanged. The job reads the store id from the model's state and
 * writes to its state flow and event flow.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.review.CsvUser
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.flow.update

internal class ProcessDataFileJob(
    private val list: List<List<String>>?,
    private val model: NotificationDashboardScreenModel
) {
    suspend operator fun invoke() {
        if (list.isNullOrEmpty()) {
            emitError()
            return
        }
        try {
            val rowsData = arrayListOf<CsvUser.NewCsvUser>()
            // The first row holds the column headers.
            val columnRow = list.first()
            // indexOf gives -1 for a missing header, so the row lookups below throw and the catch
            // turns that into the error event.
            val nameColumn = columnRow.indexOf("Name*")
            val lastNameColumn = columnRow.indexOf("Last Name*")
            val emailColumn = columnRow.indexOf("Email Address*")
            val countryCodeColumn = columnRow.indexOf("Country Code")
            val phoneNumberColumn = columnRow.indexOf("Phone number")
            val notesColumn = columnRow.indexOf("Notes")
            // Index 0 is skipped, so rowNumber keeps the row's position in the file, with 1 as the
            // first data row; a row shorter than the header throws.
            list.forEachIndexed { index, row ->
                if (index > 0) {
                    val name = row[nameColumn].trim()
                    val lastName = row[lastNameColumn].trim()
                    val email = row[emailColumn].trim()
                    // For example, "+1 " becomes "1".
                    val phoneCode = row[countryCodeColumn].replace("+", "").trim()
                    // Only brackets and dashes are removed, so "(555) 123-4567" becomes "555
                    // 1234567", inner space kept.
                    val phoneNumber = row[phoneNumberColumn].replace("(", "").replace(")", "").replace("-", "").trim()
                    val notes = row[notesColumn].trim()
                    rowsData.add(
                        CsvUser.NewCsvUser(
                            rowNumber = index,
                            name = name,
                            lastName = lastName,
                            email = email,
                            phoneCode = phoneCode,
                            phoneNumber = phoneNumber,
                            notes = notes,
                            allowNotification = true,
                            phoneNotification = true,
                            sendConfirmationNotification = true,
                            forceUpdate = false
                        )
                    )
                }
            }
            val rowsValidated = model.replyCentralRepository.validateCustomersCsv(
                storeId = model.state.value.store.id,
                newCustomersData = rowsData
            )
            // A file with only a header sends an empty list, and allowSubmit is false unless some
            // row is fully valid, the same rule as onSubmitCsvData.
            model.mutableStateFlow.update {
                it.copy(
                    importNotificationReview = rowsValidated,
                    allowSubmit = rowsValidated.any { it.isEmailValid && it.isPhoneValid && it.isNameValid && !it.exceedLimit }
                )
            }
        } catch (e: Exception) {
            emitError()
        }
    }

    /**
     * Used for both empty input and failures, so the user sees the same message in either case.
     */
    private suspend fun emitError() {
        model.eventsMutableFlow.emit(
            NotificationDashboardScreenModel.Events.Notification(
                MR.strings.data_import_error.localized(),
                MR.strings.cant_import_data.localized(),
                NotificationType.ERROR
            )
        )
    }
}
