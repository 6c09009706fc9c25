/*
 * Builds the dashboard's starting state for the current store. It marks the state as loading,
 * registers an active organization config, then reads the store's social media and review configs
 * to work out a readiness status. If the store is not ready, it asks the UI to connect an account
 * and stops. Otherwise it stamps the review sync time and fills the state with filters, replied
 * users, configs and the review page.
 */
package com.ralrovio.reply.central.dashboard

import com.adcentral.client.model.review.ReviewAuthTypes
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewFilters
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.adcentral.client.model.socialMedia.SocialMediaPage
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

internal suspend fun ReplyCentralDashboardScreenModel.loadInitialState() {
    // Snapshot taken before the loading update; every later store id and organization id read
    // comes from this copy.
    val state = state.value
    mutableState.update {
        it.copy(loading = true)
    }

    val config = ReviewOrganizationConfig(
        organizationId = state.store.organizationId,
        isActive = true,
        showAdCentralLogin = true,
        authType = ReviewAuthTypes.LOGIN_BY_STORE,
        customBehaviourType = ReviewBehaviourType.DEFAULT
    )
    replyCentralRepository.selectOrUpdateConfigOrganization(config)

    val configSocialMedia =
        replyCentralRepository.getSocialMediaConfigStore(storeId = state.store.id)
    val configReviews =
        replyCentralRepository.getReviewConfigStore(storeId = state.store.id)
    val configStatus = replyCentralRepository.socialMediaConfigStatus(
        configSocialMediaStore = configSocialMedia,
        configReviewStore = configReviews
    )

    // A missing social media config falls back to an empty page id. The page lookup runs before
    // the readiness check, so it happens even when the method returns early.
    val pageId = configSocialMedia?.pageId ?: ""
    val page: SocialMediaPage? =
        replyCentralRepository.getSocialMediaPage(
            pageId
        )

    // Any status other than READY_TO_REVIEWS emits ConnectAccount and returns, leaving filters,
    // users and configs in the state untouched.
    if (configStatus != SocialMediaCheckInStatus.READY_TO_REVIEWS) {
        eventsMutableFlow.emit(ReplyCentralDashboardScreenModel.Events.ConnectAccount)
        return
    }

    // Only an existing review config gets its sync time stamped with the current instant and
    // saved; the state keeps the saved one.
    val syncedConfigReviews = configReviews?.let {
        it.copy(
            lastSyncResult = Clock.System.now()
        ).also {
            replyCentralRepository.createOrUpdateConfigStore(it)
        }
    }

    // Looks up the organization config through the id held by the review config read above.
    val configOrganization = replyCentralRepository.getReviewOrganizationConfig(
        organizationId = configReviews!!.configOrganizationId
    )

    val storeRepliedUsers =
        replyCentralRepository.getUserAnsweredReviews(state.store.id)

    // Filters cover only this store and the six listed review statuses.
    mutableState.update {
        it.copy(
            filters = ReviewFilters(
                stores = listOf(
                    state.store.id
                ),
                reviewStatus = listOf(
                    ReviewReviewStatus.SCHEDULED,
                    ReviewReviewStatus.REPLIED,
                    ReviewReviewStatus.REQUIRE_ATTENTION,
                    ReviewReviewStatus.WAITING_FOR_APPROVAL,
                    ReviewReviewStatus.IGNORED,
                    ReviewReviewStatus.CONTACTED
                )
            ),
            users = storeRepliedUsers,
            socialMediaConfigStore = configSocialMedia,
            reviewConfigStore = syncedConfigReviews,
            organizationConfig = configOrganization,
            reviewPage = page
        )
    }
}
