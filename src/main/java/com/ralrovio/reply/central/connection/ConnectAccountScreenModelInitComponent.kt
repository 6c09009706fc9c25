package com.ralrovio.reply.central.connection

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.review.ReviewAuthTypes
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.ralrovio.checkin.model.replycentral.BusinessPage
import kotlinx.coroutines.flow.update

internal suspend fun ConnectAccountScreenModel.initComponentBody(store: Store) {
    // Only the non-ready branch clears isLoading; the ready path just emits NextScreen.
    mutableState.update {
        it.copy(isLoading = true)
    }
    // Requests an enabled, pro-mode organization config with store login; the returned config is
    // kept in state.
    val configOrganization = replyCentralRepository.selectOrUpdateConfigOrganization(
        ReviewOrganizationConfig(
            organizationId = store.organizationId,
            isEnabled = true,
            isProMode = true,
            authType = ReviewAuthTypes.LOGIN_BY_STORE,
            reviewSources = emptyList(),
            behaviour = ReviewBehaviourType.DEFAULT
        )
    )
    val socialMediaConfigStore = replyCentralRepository.getSocialMediaConfigStore(store.id)
    val reviewConfigStore = replyCentralRepository.getReviewConfigStore(store.id)
    // socialMediaConfigStore may be null here, and the status is computed from both store configs.
    val status =
        replyCentralRepository.socialMediaConfigStatus(socialMediaConfigStore, reviewConfigStore)

    if (status == SocialMediaCheckInStatus.READY_TO_REVIEWS) {
        eventsMutableFlow.emit(ConnectAccountScreenModel.Events.NextScreen)
    } else {
        // Statuses that getScreenStatus does not map fall back to ACCOUNT_NOT_CONNECTED.
        val screenStatus = getScreenStatus(status) ?: ConnectAccountStatus.ACCOUNT_NOT_CONNECTED
        // Only look up the connected page when the store has a page id set
        val socialMediaPage = if (socialMediaConfigStore?.pageId.isNullOrBlank()) {
            null
        } else {
            socialMediaConfigStore?.pageId?.let { replyCentralRepository.getSocialMediaPage(it) }
        }

        mutableState.update {
            it.copy(
                isLoading = false,
                connectAccountStatus = screenStatus,
                socialMediaConfigStore = socialMediaConfigStore,
                configOrganization = configOrganization,
                selectedPage = socialMediaPage?.let { page ->
                    BusinessPage(
                        id = page.id!!,
                        name = page.name,
                        city = page.address,
                        isSelected = false
                    )
                }
            )
        }
    }
}
