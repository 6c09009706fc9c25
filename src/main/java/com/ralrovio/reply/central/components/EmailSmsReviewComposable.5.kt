package com.ralrovio.reply.central.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.adcentral.client.model.review.ReviewBehaviourType
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel
import kotlin.text.RegexOption

/**
 * Matches the placeholder in any letter case and replaces every occurrence.
 */
fun replacePreviewInfo(text: String, storeName: String) =
    text.replace("@StoreName".toRegex(RegexOption.IGNORE_CASE), storeName)

// Unknown or missing delays fall back to thirty minutes.
fun Int?.toDelayRequest() = when (this) {
    30 -> DelayReviewRequests.THIRTY
    45 -> DelayReviewRequests.FORTY_FIVE
    60 -> DelayReviewRequests.SIXTY
    90 -> DelayReviewRequests.NINETY
    120 -> DelayReviewRequests.ONE_HUNDRED_TWENTY_MINUTES
    180 -> DelayReviewRequests.ONE_HUNDRED_EIGHTY_MINUTES
    else -> DelayReviewRequests.THIRTY
}

private fun screenState(stateDelegate: State<NotificationDashboardScreenModel.State>) =
    stateDelegate.value

/**
 * Both sections share one edit mode, so only one can be in edit mode at a time. Null means neither
 * is being edited, and saving or discarding returns to it.
 */
private fun setEditionMode(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    mode: ReviewNotificationEditMode?
) {
    editionMode.value = mode
}

@Composable
private fun delayReviewSection(
    screenModel: NotificationDashboardScreenModel,
    stateDelegate: State<NotificationDashboardScreenModel.State>
) {
    // The delay is null until review config loads, and is passed through as is.
    DelayForReviewRequests(
        delay = screenState(stateDelegate).reviewConfigNotifications?.delayReviewRequestTime,
        onUpdateDelay = { screenModel.handleDelayConfig(it) }
    )
}

@Composable
private fun smsReviewSection(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    screenModel: NotificationDashboardScreenModel,
    behaviourType: ReviewBehaviourType,
    navigateToAccountSettings: () -> Unit,
    stateDelegate: State<NotificationDashboardScreenModel.State>
) {
    // Requires both reviewConfigNotifications and its smsConfig to be loaded before this section
    // is composed, otherwise the non-null assertion throws.
    val smsReviewConfig = screenState(stateDelegate).reviewConfigNotifications!!.smsConfig!!
    // The SMS controls are enabled when either the store has Twilio notifications or the
    // organization allows SMS.
    SmsReviewComposable(
        allowSms = screenState(stateDelegate).reviewConfigNotifications!!.allowSms,
        smsReviewConfig = smsReviewConfig,
        editionMode = editionMode.value == ReviewNotificationEditMode.SMS,
        storeName = screenState(stateDelegate).store.name,
        onEdit = { setEditionMode(editionMode, ReviewNotificationEditMode.SMS) },
        onSave = {
            screenModel.onReviewSmsChange(it)
            setEditionMode(editionMode, null)
        },
        onDiscard = { setEditionMode(editionMode, null) },
        onToggleSms = screenModel::onReviewSmsToggle,
        behaviourType = behaviourType,
        enabledNotifications = screenState(stateDelegate).store.enabledTwilioNotifications
                || screenState(stateDelegate).organization.allowSms,
        onShowAccountSettings = navigateToAccountSettings
    )
}

@Composable
private fun emailReviewSection(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    behaviourType: ReviewBehaviourType,
    screenModel: NotificationDashboardScreenModel,
    stateDelegate: State<NotificationDashboardScreenModel.State>
) {
    // Requires reviewConfigNotifications and emailConfig to be non-null here, or composition
    // throws.
    EmailReviewComposable(
        config = screenState(stateDelegate).reviewConfigNotifications!!.emailConfig!!,
        behaviourType = behaviourType,
        edition = editionMode.value == ReviewNotificationEditMode.EMAIL,
        storeName = screenState(stateDelegate).store.name,
        storeAddress = screenState(stateDelegate).store.address,
        storeEmail = screenState(stateDelegate).store.email,
        onEdit = { setEditionMode(editionMode, ReviewNotificationEditMode.EMAIL) },
        onSave = {
            screenModel.onReviewEmailChange(it)
            setEditionMode(editionMode, null)
        },
        onDiscard = { setEditionMode(editionMode, null) }
    )
}
