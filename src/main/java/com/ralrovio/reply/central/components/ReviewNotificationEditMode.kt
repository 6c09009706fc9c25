/*
 * Which notification channel, SMS or email, is being edited.
 */
package com.ralrovio.reply.central.components

enum class ReviewNotificationEditMode {
    SMS, EMAIL
}
