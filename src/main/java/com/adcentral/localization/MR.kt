/*
 * Typed handles to localized strings through the moko-resources StringResource type. Each property
 * wraps a key equal to its own name, loaded with this class's classloader from the localization/MR
 * bundle. values lists them all for code that needs the whole set.
 */
package com.adcentral.localization

import dev.icerock.moko.resources.StringResource

object MR {
    object strings {
        val added_on: StringResource = res("added_on")
        val buyback_label_approved: StringResource = res("buyback_label_approved")
        val cancel: StringResource = res("cancel")
        val cant_import_data: StringResource = res("cant_import_data")
        val checkins_detail_remove: StringResource = res("checkins_detail_remove")
        val customer: StringResource = res("customer")
        val customers_select: StringResource = res("customers_select")
        val data_import_error: StringResource = res("data_import_error")
        val download_error: StringResource = res("download_error")
        val download_successful_yes: StringResource = res("download_successful_yes")
        val email: StringResource = res("email")
        val failed_to_download: StringResource = res("failed_to_download")
        val name: StringResource = res("name")
        val notifications_unexpected_error_occurred: StringResource = res("notifications_unexpected_error_occurred")
        val preview: StringResource = res("preview")
        val saved_to_use: StringResource = res("saved_to_use")
        val something_went_wrong_oops: StringResource = res("something_went_wrong_oops")
        val text_message: StringResource = res("text_message")

        /**
         * This list is kept by hand, so a new string property is missing from it until it is added
         * here too.
         */
        fun values(): List<StringResource> = listOf(added_on, buyback_label_approved, cancel, cant_import_data, checkins_detail_remove, customer, customers_select, data_import_error, download_error, download_successful_yes, email, failed_to_download, name, notifications_unexpected_error_occurred, preview, saved_to_use, something_went_wrong_oops, text_message)

        /**
         * Called while the nested object initializes its properties in declaration order. Being a
         * function it needs no initialization of its own, so it works even though it is declared
         * last.
         */
        private fun res(key: String) = StringResource(MR::class.java.classLoader, "localization/MR", key)
    }
}
