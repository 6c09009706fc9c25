/*
 * Screen states for account connection; SELECT_PAGE makes ConnectAccountStatusCollector load
 * pages.
 */
package com.ralrovio.reply.central.connection

enum class ConnectAccountStatus {
    SELECT_PAGE,
    ACCOUNT_CONNECTED,
    ACCOUNT_NOT_CONNECTED
}
