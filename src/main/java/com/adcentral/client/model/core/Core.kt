/*
 * Plain data for stores, their organization and users, with enums for connection status and
 * account type. A Store built from id, organization id and name alone is disconnected, has
 * notifications off and carries no review config. Organization defaults allowSms to false, and
 * User defaults to AccountType.USER.
 */
package com.adcentral.client.model.core

import com.adcentral.client.model.review.ReviewStoreConfig

data class Store(
    val id: Int,
    val organizationId: Int,
    val name: String,
    val address: String = "",
    val email: String = "",
    val enabledTwilioNotifications: Boolean = false,
    val replyCentralConnection: ReplyCentralConnection = ReplyCentralConnection(),
    val replyCentralReviewsConfig: ReviewStoreConfig? = null,
)

data class ReplyCentralConnection(val status: ConnectionStatus = ConnectionStatus.DISCONNECTED)

enum class ConnectionStatus { CONNECTED, DISCONNECTED }

data class Organization(val id: Int, val allowSms: Boolean = false)

data class User(val id: String, val email: String? = null, val accountType: AccountType = AccountType.USER)

enum class AccountType { SUPER_ADMIN, ADMIN, MANAGER, USER }

data class StoreReviewInfo(val id: Int, val name: String, val externalId: String? = null)
