/*
 * A function object that passes each search string unchanged to the model's onSearch.
 */
package com.ralrovio.reply.central.dashboard

internal class SearchAction(private val receiver: NotificationDashboardScreenModel) :
    (String) -> Unit {
    override fun invoke(searchText: String) = receiver.onSearch(searchText)
}
