/*
 * Initializes the connect-account screen for a store: it sets loading, ensures an organization
 * review config exists, loads the store's social media and review configs, and asks the repository
 * for a combined check-in status. When that status is READY_TO_REVIEWS, it waits for a collector
 * and emits NextScreen. Otherwise it fills the state with the mapped status, the configs and any
 * linked page.
 */
package com.ralrovio.reply.central.connection

import com.adcentral.client.model.core.Store
import com.adcentral.client.model.review.ReviewAuthTypes
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.ralrovio.checkin.model.replycentral.BusinessPage
import kotlinx.coroutines.flow.first

internal suspend fun ConnectAccountScreenModel.initComponentBody(store: Store) {
    // Only the non-ready branch clears loading; the ready path just emits NextScreen.
    updateState {
        it.copy(loading = true)
    }
    // The argument is built from the store's organization id with fixed defaults; the value the
    // repository returns, not this argument, is what goes into state.
    val configOrganization = replyCentralRepository.selectOrUpdateConfigOrganization(
        ReviewOrganizationConfig(
            organizationId = store.organizationId,
            isActive = true,
            isProMode = true,
            authType = ReviewAuthTypes.LOGIN_BY_STORE,
            reviewSources = emptyList(),
            customBehaviourType = ReviewBehaviourType.DEFAULT
        )
    )
    val socialMediaConfigStore = replyCentralRepository.getSocialMediaConfigStore(store.id)
    val reviewConfigStore = replyCentralRepository.getReviewConfigStore(store.id)
    val status =
        replyCentralRepository.socialMediaConfigStatus(socialMediaConfigStore, reviewConfigStore)

    if (status == SocialMediaCheckInStatus.READY_TO_REVIEWS) {
        eventsMutableFlow.subscriptionCount.first { it > 0 } // the screen may not collect yet
        eventsMutableFlow.emit(ConnectAccountScreenModel.Events.NextScreen)
    } else {
        // A status that getScreenStatus maps to null falls back to ACCOUNT_NOT_CONNECTED.
        val screenStatus = getScreenStatus(status) ?: ConnectAccountStatus.ACCOUNT_NOT_CONNECTED
        // Only look up the connected page when the store has a page id set
        val socialMediaPage = if (socialMediaConfigStore?.pageId.isNullOrBlank()) {
            null
        } else {
            // The null-safe chain only satisfies the type checker; pageId is already known to be
            // non-blank here.
            socialMediaConfigStore?.pageId?.let { replyCentralRepository.getSocialMediaPage(it) }
        }

        updateState {
            it.copy(
                loading = false,
                connectAccountStatus = screenStatus,
                socialMediaConfigStore = socialMediaConfigStore,
                organizationConfig = configOrganization,
                businessPage = socialMediaPage?.let { page ->
                    BusinessPage(
                        id = page.id!!,
                        name = page.name,
                        address = page.address,
                        hasAssignedStores = false
                    )
                }
            )
        }
    }
}
