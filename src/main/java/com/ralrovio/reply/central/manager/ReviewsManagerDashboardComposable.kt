package com.ralrovio.reply.central.manager

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.defaultScrollbarStyle
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.ralrovio.reply.central.dashboard.ConfigStore
import com.ralrovio.reply.central.dashboard.ReviewsStats

// Draws the manager dashboard surface, plus the store configuration and review statistics
// popups for the selected store when they are open.
@Composable
fun ReviewsManagerDashboardScreenModel.managerDashboardComposable() {
    val state = state.collectAsState()
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        contentColor = Color.White,
        elevation = 8.dp
    ) {
        // The width is at least 512.dp, even when userViewSize holds a smaller width.
        Box(
            modifier = Modifier
                .pointerInput(Unit) {
                    detectDragGestures { _, _ ->
                        val size = state.value.userViewSize
                        // The new position is capped so neither coordinate exceeds
                        // rightDesktopArea or bottomDesktopArea; the drag deltas passed to this
                        // lambda are not used.
                        val left =
                            (state.value.userWindowPosition.x + size.width).coerceAtMost(rightDesktopArea)
                        val top =
                            (state.value.userWindowPosition.y + size.height).coerceAtMost(bottomDesktopArea)
                        userWindowPosition = Offset(left, top)
                    }
                }
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colors.background)
                .padding(4.dp)
                .width(max(state.value.userViewSize.size.width.dp, 512.dp))
        ) {
            // This list state is shared by the scrollbar and the LazyColumn, so the scrollbar
            // tracks the store list.
            val myStoresState = rememberLazyListState()
            ExtendedAdcentralLogoComposable(loading = state.value.loading, onClick = {
                updateViewSize(
                    769.dp
                )
            })
            Column(Modifier.padding(4.dp).fillMaxHeight()) {
                // Box children overlap, so the scrollbar and list both start 35.dp down to stay
                // level with each other below the logo.
                VerticalScrollbar(
                    adapter = rememberScrollbarAdapter(myStoresState),
                    modifier = Modifier.align(Alignment.End).padding(top = 35.dp),
                    style = defaultScrollbarStyle().unhoverColor(MaterialTheme.light)
                        .hoverColor(MaterialTheme.colors.primary)
                )
                // The 24.dp end padding leaves room for the scrollbar drawn at the end edge.
                LazyColumn(
                    state = myStoresState,
                    modifier = Modifier.padding(top = 35.dp, end = 24.dp).fillMaxSize()
                ) {
                    // Only a Fetched.Result supplies items; any other fetch state renders an empty
                    // list.
                    val myStores = state.value.myStores
                    items(
                        (if (myStores is Fetched.Result) myStores else null)?.result?.items
                            ?: emptyList()
                    ) { store ->
                        var storeName by remember { mutableStateOf(store.name) }
                        // A row is in edit mode only while it equals the selected store info, so
                        // at most one equal row is editable.
                        val isEditing = state.value.selectedStoreInfo == store
                        Column(
                            modifier = Modifier
                                .padding(vertical = 8.dp, horizontal = 4.dp)
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colors.surface)
                                .padding(vertical = 4.dp, horizontal = 12.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Outside edit mode this opens the store config; inside it, the
                                // same button commits through updateStore.
                                IconButton(onClick = {
                                    if (isEditing)
                                        updateStore(store) else openStoreConfigContainer(
                                        store
                                    )
                                }) {
                                    // The icon turns from 90 to 0 degrees over 700 ms on entering
                                    // edit mode, and back on leaving.
                                    val slide = animateFloatAsState(
                                        targetValue = if (isEditing) 0f else 90f,
                                        animationSpec = tween(durationMillis = 700)
                                    )
                                    AdcentralIcon(
                                        modifier = Modifier.rotate(slide.value),
                                        icon = if (isEditing) Icons.Outlined.Check else Icons.Outlined.Settings,
                                        contentDescription = if (isEditing) "Update config"
                                        else "Store config")
                                }
                                // The draft name is shown only in edit mode; otherwise the saved
                                // store.name is displayed. Pressing Done commits a copy of the
                                // store carrying the draft name.
                                TextField(
                                    value = if (isEditing) storeName else store.name,
                                    textStyle = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
                                    singleLine = true,
                                    colors = TextFieldDefaults.textFieldColors(
                                        backgroundColor = Color.Transparent,
                                        focusedIndicatorColor = MaterialTheme.colors.secondary,
                                        unfocusedIndicatorColor = Color.Gray
                                    ),
                                    enabled = isEditing,
                                    onValueChange = { value -> storeName = value },
                                    keyboardActions = KeyboardActions(onDone = {
                                        updateStore(store.copy(name = storeName))
                                    }),
                                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                                )
                                // The draft is reset to the saved name before closing, so the next
                                // edit starts from store.name instead of the discarded text.
                                IconButton(
                                    enabled = isEditing,
                                    onClick = {
                                        storeName = store.name
                                        closeConfig()
                                    },
                                    modifier = Modifier.padding(start = 8.dp)
                                ) {
                                    AdcentralIcon(
                                        icon = Icons.Outlined.Block,
                                        contentDescription = "Exit edition"
                                    )
                                }
                            }
                            Divider(modifier = Modifier.fillMaxWidth(), thickness = 2.dp)
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Any non-zero pendingReviewsNum, negative values included, gives
                                // a red dot; zero gives the green colour.
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(
                                            if (store.pendingReviewsNum != 0) Color.Red else Color(
                                                0xFF006E1C
                                            ), RoundedCornerShape(8.dp)
                                        )
                                )
                                Text(
                                    modifier = Modifier.padding(start = 4.dp),
                                    text = if (store.pendingReviewsNum != 0) "${store.pendingReviewsNum} reviews without reply"
                                    else "No reviews to reply"
                                )
                                Text(
                                    modifier = Modifier.padding(start = 8.dp).clickable {
                                        // Unlike the settings button, this call passes true as the
                                        // second argument.
                                        openStoreConfigContainer(
                                            store,
                                            true
                                        )
                                    },
                                    text = "See stats",
                                    color = MaterialTheme.colors.secondary
                                )
                            }
                            AutomationRowComposable(reviewConfigStore = store.reviewConfigStore)
                        }
                    }
                }
            }
        }
    }
    // The popup is composed only when configModalOpen is true, so the open flag passed as the last
    // argument is always true here.
    if (state.value.selectedStoreInfo?.configModalOpen == true) {
        // Only an explicit requireAuthorization of true counts as not fully automated; a null
        // config or null flag counts as fully automated.
        val isFullyAutomated = state.value.selectedStoreInfo?.reviewConfigStore?.requireAuthorization != true
        // Full automation and requireAuthorization are inverses: choosing full automation stores
        // requireAuthorization = false. With no config present, the toggle updates nothing.
        ConfigStore(
            isFullyAutomated,
            ::closeConfig,
            { isFullAutomation ->
                state.value.selectedStoreInfo?.reviewConfigStore?.let { config ->
                    updateStoreConfig(config.copy(requireAuthorization = !isFullAutomation))
                }
            },
            state.value.selectedStoreInfo?.configModalOpen ?: false
        )
    }
    // Both values must be non-null before the stats popup is composed, and the !! reads below
    // depend on this check. Its visibility is driven by reviewsStatsOpen, which defaults to closed
    // when no store is selected.
    if (state.value.selectedStoreInfo?.reviewAnalytics != null && state.value.selectedStoreInfo?.analyticsDateSelected != null) {
        ReviewsStats(
            state.value.selectedStoreInfo?.reviewsStatsOpen ?: false,
            { onOpenAnalyticsModal(false) },
            state.value.selectedStoreInfo?.reviewAnalytics!!,
            state.value.selectedStoreInfo?.analyticsDateSelected!!,
            { filter -> onAnalyticsDateSelected(filter) }
        )
    }
}
