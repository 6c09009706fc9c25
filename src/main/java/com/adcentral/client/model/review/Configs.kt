/*
 * Review settings at organization and store level, the SMS, email and website message templates,
 * and the shape of review analytics. Nearly every field has a default, so partial objects can be
 * built and then filled in with copy. ReviewStoreConfig is the only type with logic. It maps a
 * nullable requireAuthorization flag to full automation and builds the review filter for a store.
 */
package com.adcentral.client.model.review

import kotlinx.datetime.Instant

data class ReviewOrganizationConfig(
    val organizationId: Int,
    val isActive: Boolean = true,
    val showAdCentralLogin: Boolean = false,
    val isProMode: Boolean = false,
    val authType: ReviewAuthTypes = ReviewAuthTypes.LOGIN_BY_STORE,
    val reviewSources: List<ReviewReviewTypes> = emptyList(),
    val customBehaviourType: ReviewBehaviourType? = ReviewBehaviourType.DEFAULT,
    val useJotForm: Boolean = false,
)

data class ReviewStoreConfig(
    val storeId: Int = 0,
    val storePageId: String = "",
    val configOrganizationId: Int = 0,
    val requireAuthorization: Boolean? = null,
    val lastSyncResult: Instant? = null,
    val lastAccess: Instant? = null,
) {
    /**
     * Null counts as false here. A config whose requireAuthorization is null or false is full
     * automation, and only an explicit true turns it off.
     */
    val isFullAutomation: Boolean get() = requireAuthorization != true

    /**
     * This overload of the generated copy stores the inverse in requireAuthorization, so
     * isFullAutomation of the result equals the argument. copy(false) stores true and copy(true)
     * stores false, so a null flag becomes explicit either way.
     */
    fun copy(isFullAutomation: Boolean): ReviewStoreConfig = copy(requireAuthorization = !isFullAutomation)

    /**
     * Uses the storeId argument, not the property, and asks for every ReviewReviewStatus. Types,
     * stars 1 to 5, offset 0 and limit 20 keep the ReviewFilters defaults.
     */
    fun toFilter(storeId: Int): ReviewFilters =
        ReviewFilters(stores = listOf(storeId), reviewStatus = ReviewReviewStatus.entries)
}

data class ReviewSmsConfig(val content: String = "")

data class ReviewEmailConfig(
    val subject: String = "",
    val preview: String = "",
    val title: String = "",
    val content: String = "",
    val negativeText: String = "",
    val positiveText: String = "",
    val signatureText: String = "",
    val btnCopyright: String = "",
    val btnUnsub: String = "",
) {
    /**
     * btnHelpful and btnHelpless are read-only aliases of positiveText and negativeText, so a copy
     * that changes those texts changes the button labels too.
     */
    val btnHelpful: String get() = positiveText
    val btnHelpless: String get() = negativeText
}

data class ReviewWebsiteConfig(
    val title: String = "",
    val oneStarText: String = "",
    val twoStarText: String = "",
    val threeStarText: String = "",
    val fourStarText: String = "",
    val fiveStarText: String = "",
    val content: String = "",
    val buttonText: String = "",
    val confirmationTitle: String = "",
    val confirmationSubtitle: String = "",
    val mandatoryField: Boolean = false,
)

data class ReviewStoreConfigNotifications(
    val storeId: Int = 0,
    val smsEnabled: Boolean = false,
    val delay: Int? = null,
    val smsConfig: ReviewSmsConfig? = null,
    val emailConfig: ReviewEmailConfig? = null,
    val websiteConfig: ReviewWebsiteConfig? = null,
) {
    /**
     * Aliases under the names other code reads: allowSms is smsEnabled and delayReviewRequestTime
     * is delay. A null delay stays null.
     */
    val allowSms: Boolean get() = smsEnabled
    val delayReviewRequestTime: Int? get() = delay
}

data class ReviewAnalyticEntry(val label: String, val value: Int)

data class ReviewAnalytic(
    val waiting: List<ReviewAnalyticEntry> = emptyList(),
    val bookVisit: List<ReviewAnalyticEntry> = emptyList(),
    val reviewsTrend: List<ReviewAnalyticEntry> = emptyList(),
    val totalReviews: Int = 0,
    val bestReviews: List<ReviewAnalyticEntry> = emptyList(),
    val method: List<ReviewAnalyticEntry> = emptyList(),
    val distribution: List<ReviewAnalyticEntry> = emptyList(),
    val byManagerStores: List<ReviewAnalyticEntry> = emptyList(),
    val byManager: List<ReviewAnalyticEntry> = emptyList(),
    val byDayOfTheWeek: List<ReviewAnalyticEntry> = emptyList(),
    val keywordsTotal: Int = 0,
    val tags: List<ReviewAnalyticEntry> = emptyList(),
    val countries: List<ReviewAnalyticEntry> = emptyList(),
    val automationResponses: List<ReviewAnalyticEntry> = emptyList(),
)
