/*
 * One imported CSV contact: row number, name, contact fields and notification flags. The name,
 * email and phone checks are properties that are worked out again on each read.
 */
package com.ralrovio.checkin.server.model.review

sealed interface CsvUser {
    data class NewCsvUser(
        val rowNumber: Int = 0,
        val name: String,
        val lastName: String = "",
        val email: String,
        val phoneCode: String = "",
        val phoneNumber: String = "",
        val notes: String = "",
        val allowNotification: Boolean = true,
        val phoneNotification: Boolean = true,
        val sendConfirmationNotification: Boolean = true,
        val forceUpdate: Boolean = false,
        val exceedLimit: Boolean = false,
    ) : CsvUser {
        /**
         * A shorter form for a contact known only by name, email and one phone string. The phone
         * is stored as phoneNumber, and every other field keeps its default.
         */
        constructor(name: String, email: String, phone: String) : this(name = name, email = email, phoneNumber = phone)

        val isNameValid: Boolean get() = name.isNotBlank()
        val isEmailValid: Boolean get() = EMAIL.matches(email)
        /**
         * An empty phone is valid. Otherwise only digits count, so "+1 (555) 123-4567" has 11
         * digits and passes, while "12345" fails.
         */
        val isPhoneValid: Boolean get() = phoneNumber.isBlank() || phoneNumber.count(Char::isDigit) in 7..15

        private companion object {
            val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        }
    }
}
