/*
 * Data for linking a store to a business page: the auth challenge code, the provider, the check-in
 * readiness steps, the store's chosen account and page ids, and a page with the store ids assigned
 * to it.
 */
package com.adcentral.client.model.socialMedia

import kotlinx.datetime.Instant

data class SocialMediaAuthChallengeCode(
    val storeId: Int,
    val providerType: SocialMediaProviderType,
    val code: String,
    val createdAt: Instant,
)

enum class SocialMediaProviderType { GOOGLE_BUSINESS }

enum class SocialMediaCheckInStatus { MISSING_ACCOUNT, MISSING_PAGE, MISSING_SETUP, READY_TO_REVIEWS }

data class SocialMediaConfigStore(val storeId: Int, val accountId: String? = null, val pageId: String? = null)

data class SocialMediaPage(
    val id: String?,
    val name: String,
    val address: String? = null,
    val assignedStores: List<Int>? = null,
)
