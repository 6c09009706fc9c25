package com.ralrovio.reply.central.manager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.review.StoreStoreReview
import com.ralrovio.checkin.server.model.device.DateFilter

@Composable
fun ReviewsManagerDashboardScreenModel.managerDashboardComposable() {
    val state by rememberStateValue(this)

    // Rounded bar filled with the given brush
    val gradientBar: @Composable ColumnScope.(Brush) -> Unit = { brush ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).weight(1f).fillMaxWidth().background(brush).height(50.dp)
        ) {
        }
    }

    val storeRowItem: @Composable (Int, StoreStoreReview) -> Unit = { _, item ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth().padding(end = 15.dp)
        ) {
            val selectedStoreInfo = state.selectedStoreInfo
            val selectedStore = selectedStoreInfo?.selectedStore
            // The handler is remembered per screen model, so it is rebuilt only when the receiver
            // changes.
            val onSelect = remember(this@managerDashboardComposable) {
                { store: StoreStoreReview -> onSelectStore(store.store) }
            }
            storeItemRow(item, selectedStore, onSelect)
        }
    }

    val onSearchTextChanged: (String) -> Unit = { text -> onSearchStores(text) }

    val noopSearchText: (String) -> Unit = {}

    // Closes the config panel and saves the store config with the chosen automation mode
    val onFullAutomationChanged = remember {
        { isFullAutomation: Boolean ->
            state.selectedStoreInfo?.reviewConfigStore?.let { reviewConfig ->
                closeConfig()
                // Full automation is the inverse of manual approval, so turning it on saves
                // manualApproval = false. The panel is closed before the update call. With no
                // selected store config, nothing happens.
                updateConfigStore(reviewConfig.copy(manualApproval = !isFullAutomation))
            }
            Unit
        }
    }

    val onAnalyticsChanged = remember { { dateFilter: DateFilter ->
        onChangeAnalytics(dateFilter)
    } }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun storeItemRow(store: StoreStoreReview, selectedStore: StoreReviewInfo? = null, onClick: (StoreStoreReview) -> Unit) {
    val locales = localeProvider()
    var hovered by remember { mutableStateOf(false) }
    // A null selection matches no row.
    val selected = selectedStore == store.store
    val hover = hovered
    // Selection takes precedence over hover, so a hovered selected row keeps the selected colour.
    val indicatorColor: Color = when {
        selected -> Color(0xFF19E6D8)
        hover -> Color(0xFFEC4899)
        else -> Color.Transparent
    }
    val textColor: Color = when {
        selected -> Color(0xFF19E6D8)
        hover -> Color(0xFFEC4899)
        else -> Color(0xFF3D3D3D)
    }
    // Hover is tracked only through pointer Enter and Exit events, which need the experimental
    // opt-in above.
    val hoverModifier = Modifier
        .onPointerEvent(PointerEventType.Enter) { hovered = true }
        .onPointerEvent(PointerEventType.Exit) { hovered = false }
    // The failure styling applies only to unselected rows with at least one failed store, so the
    // selected styling is never mixed with it.
    val presetType = if (store.failedStores > 0 && selectedStore != store.store) {
        1
    } else {
        ""
    }
    row(
        id = "selector_preset",
        modifier = hoverModifier,
        enabled = true,
        selected = selected,
        type = presetType,
        alignment = Alignment.CenterStart,
        onClick = { onClick(store) }
    ) {
        text(
            key = "selector_content",
            className = "flex-col w-full",
            modifier = Modifier.align(Alignment.Start)
        ) {
            // Without store info or a formatted name, the row falls back to a localized label
            // built from the store id.
            val storeName = (store.storeInfo?.getNameFormatted(store.store, true, false)?.text) ?: locales.storeWithId(store.store)
            textOptional(
                key = "selector_primary",
                text = storeName,
                capitalize = true,
                className = "text-base font-semibold",
                modifier = Modifier.align(Alignment.Start).paddingStart(15.dp)
            )
            text(
                id = "selector_secondary",
                text = buildAnnotatedString {
                    // The number and its word are appended separately, so accountsText can pick
                    // the form for the count, e.g. "2 " plus the plural.
                    append("${store.authorizedAccounts} ")
                    append(accountsText(store.authorizedAccounts))
                },
                className = "text-sm",
                modifier = Modifier.align(Alignment.Start).paddingStart(15.dp),
                color = Color("""#808080""".toIntColor())
            )
        }
        // A count of 3 shows as "3 NA". With zero failures the text is empty, but the slot is
        // still laid out.
        text(key = "selector_failed", text = if (store.failedStores > 0) "${store.failedStores} NA" else "", className = "font-semibold text-xs text-right", modifier = Modifier.align(Alignment.CenterEnd), color = Color("""#E21CA9""".toIntColor()))
    }
}
