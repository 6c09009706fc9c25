/*
 * Builds the reviews manager dashboard in Compose, as extension functions on the screen model. A
 * left column holds a store search bar, a paged and scrollable store list and a store total. A
 * right panel holds the toolbar, the review list and the reply box for the selected store. Each
 * function reads the model's state flow through collectAsState, so every emission recomposes the
 * screen, and user actions call model methods such as search, store selection, paging and reply
 * editing. While the model reports loading, skeleton placeholders stand in for the real content,
 * and the config and statistics popups are composed last from the same state.
 */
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
import androidx.compose.runtime.State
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.buildAnnotatedString
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.review.StoreStoreReview
import com.ralrovio.checkin.server.model.device.DateFilter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.customFormat
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.widthIn
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.ListWithScrollBarComposable
import com.ralrovio.checkin.base.compose.LocalScrollbarStyle
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.SkeletonComposable
import com.ralrovio.reply.central.components.ReviewSkeletonComposable
import com.ralrovio.reply.central.dashboard.ChatBox
import com.ralrovio.reply.central.dashboard.ChatColumn
import com.ralrovio.reply.central.dashboard.DashboardUserMenu
import com.ralrovio.reply.central.dashboard.ToolbarRow
import dev.icerock.moko.resources.compose.stringResource

// Draws the store configuration and review statistics popups for the selected store when they
// are open.
@Composable
fun ReviewsManagerDashboardScreenModel.managerDashboardPopups() {
    // The State object itself, not a snapshot, is captured by the remembered lambdas below. They
    // therefore read state.value when they are invoked and see the current selected store, even
    // though they are created only once.
    val state = state.collectAsState()

    // Closes the config panel and saves the store config with the chosen automation mode
    val onFullAutomationChanged = remember {
        { isFullAutomation: Boolean ->
            state.value.selectedStoreInfo?.reviewConfigStore?.let { reviewConfig ->
                closeConfig()
                // Full automation is the inverse of manual approval, so turning it on saves
                // requireAuthorization = false. The panel is closed before the update call. With no
                // selected store config, nothing happens.
                updateConfigStore(reviewConfig.copy(requireAuthorization = !isFullAutomation))
            }
            // The trailing Unit fixes the lambda's result type to Unit, whatever the let
            // expression yields, so the lambda fits a (Boolean) -> Unit callback.
            Unit
        }
    }

    // Because remember has no keys, the same lambda instance is kept across recompositions. It
    // forwards the chosen DateFilter to onChangeAnalytics on this model.
    val onAnalyticsChanged = remember { { dateFilter: DateFilter ->
        onChangeAnalytics(dateFilter)
    } }
    // The config panel is composed only while configModalOpen is true, so the visibility argument
    // passed below is always true inside this branch.
    if (state.value.selectedStoreInfo?.configModalOpen == true) {
        // Because of the != true test, a missing config or a null requireAuthorization counts as
        // fully automated. For example, requireAuthorization = null gives true, and only an
        // explicit true gives false.
        val isFullyAutomated = state.value.selectedStoreInfo?.reviewConfigStore?.requireAuthorization != true
        ConfigStore(
            isFullyAutomated,
            ::closeConfig,
            onFullAutomationChanged,
            state.value.selectedStoreInfo?.configModalOpen ?: false
        )
    }
    // The stats popup is composed whenever both the analytics and the selected date exist,
    // whatever the value of reviewsStatsOpen. Its visibility comes from the flag passed as the
    // first argument, and the !! reads below depend on this null check.
    if (state.value.selectedStoreInfo?.reviewAnalytics != null && state.value.selectedStoreInfo?.analyticsDateSelected != null) {
        // Closing the popup calls onOpenAnalyticsModal(false); changing the date range goes
        // through onAnalyticsChanged.
        ReviewsStats(
            state.value.selectedStoreInfo?.reviewsStatsOpen ?: false,
            { onOpenAnalyticsModal(false) },
            state.value.selectedStoreInfo?.reviewAnalytics!!,
            state.value.selectedStoreInfo?.analyticsDateSelected!!,
            onAnalyticsChanged
        )
    }
}

// Rounded bar filled with the given brush
@Composable
internal fun skeletonBrushContent(columnScope: ColumnScope, brush: Brush) = with(columnScope) {
        // The scope is passed in explicitly because weight is available only inside a ColumnScope.
        // The column has no children, so only its clipped background painted with the brush is
        // visible.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).weight(1f).fillMaxWidth().background(brush).height(50.dp)
        ) {
        }
    }

/**
 * Builds one store row in the list, reading the current state once and passing the selection down
 * to storeItemRow.
 */
@Composable
internal fun storeRow(screenModel: ReviewsManagerDashboardScreenModel, stateHolder: State<ReviewsManagerDashboardScreenModel.State>, index: Int, item: StoreStoreReview) = with(screenModel) {
    // Reading stateHolder.value during composition subscribes this row to state changes, so a new
    // selection recolours the rows.
    val state = stateHolder.value
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth().padding(end = 15.dp)
        ) {
            val selectedStoreInfo = state.selectedStoreInfo
            val selectedStore = selectedStoreInfo?.selectedStore
            // Keyed on screenModel, the callback is rebuilt only when the model instance changes.
            // It passes the inner store object, not the wrapper, to onSelectStore.
            val onSelect = remember(screenModel) {
                { store: StoreStoreReview -> onSelectStore(store.store) }
            }
            // When no store info exists, selectedStore is null and the row is drawn unselected.
            storeItemRow(item, selectedStore, onSelect)
        }
    }

/**
 * Called by the search bar on each text change, with the text typed so far.
 */
internal fun searchStoresChanged(screenModel: ReviewsManagerDashboardScreenModel, text: String) = screenModel.onSearchStores(text)

val noopSearchText: (String) -> Unit = {}

/**
 * Draws one clickable store row with three cells: the external id, the name and the last access
 * date. Row height comes from the 19dp vertical padding around the text.
 */
@Composable
private fun storeItemRow(
  store: StoreStoreReview,
  selectedStore: StoreReviewInfo? = null,
  onClick: (StoreStoreReview) -> Unit
) {
  // The hover flag belongs to each row and survives recomposition. It is set and cleared by the
  // pointer Enter and Exit handlers below.
  var isHovered by remember { mutableStateOf(false) }
  // Selection compares ids, not instances, so a reloaded object for the same store is still
  // highlighted.
  val isSelected = (selectedStore != null && store.store.id == selectedStore.id)
  // Selected takes precedence over hovered, and hovered over plain white. A row that is both
  // selected and hovered uses the same accent colour at 0.7 alpha, not 0.1.
  val backgroundColor = if (isSelected) Color(0xff626ff5).copy(alpha = 0.7f) else if (isHovered) Color(0xff626ff5).copy(alpha = 0.1f) else Color.White
  // Only the selected row gets rounded corners; the others have square backgrounds.
  val backgroundRadius = if (isSelected) 5.dp else 0.dp
    // Background and clickable come before padding, so the colour fill and the click target both
    // cover the padded area as well as the text.
    Row(
      modifier = Modifier.fillMaxWidth().background(backgroundColor, RoundedCornerShape(backgroundRadius)).pointerHoverIcon(
        PointerIcon.Hand).onPointerEvent(PointerEventType.Enter){
        isHovered = true
      }.onPointerEvent(PointerEventType.Exit){
        isHovered = false
      }.clickable {
        onClick(store)
      }.padding(
        horizontal = 8.dp,
        vertical = 19.dp
      ),
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      // A null or empty externalId shows a centred "-". Otherwise the id is shown left-aligned
      // after "#", for example "1042" becomes "#1042". The 71dp width matches the global id
      // heading.
      Text(
        text = if(store.store.externalId.isNullOrEmpty()) "-" else "#${store.store.externalId}",
        color = if(isSelected) Color(0xffffffff) else Color(0xff434343),
        fontSize = 14.sp,
        fontFamily = if(isSelected) Roboto.bold else Roboto.regular,
        fontWeight = if(isSelected) FontWeight.Bold else FontWeight.W400,
        lineHeight = 16.41.sp,
        overflow = TextOverflow.Ellipsis,
        textAlign = if(store.store.externalId.isNullOrEmpty()) TextAlign.Center else TextAlign.Left,
        modifier = Modifier.width(71.dp)
      )
      // This 3dp gap matches the spacer in the heading row, so the cells line up with their
      // headings.
      Spacer(Modifier.width(3.dp))
      // The 130dp width matches the store name heading. Long names are cut off with an ellipsis.
      Text(
        text = store.store.name,
        color = if(isSelected) Color(0xffffffff) else Color(0xff434343),
        fontSize = 14.sp,
        fontFamily = if(isSelected) Roboto.bold else Roboto.regular,
        fontWeight = if(isSelected) FontWeight.Bold else FontWeight.W400,
        textAlign = TextAlign.Left,
        lineHeight = 16.41.sp,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.width(130.dp)
      )
      // With weight(1f) this cell takes the remaining row width, which centres the date under the
      // last activity heading.
      Column(
        modifier = Modifier.weight(1.0F),
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // A null lastAccess shows "-"; any other value is shown as month/day/year.
        Text(
          text = store.storeReviewConfig.lastAccess?.customFormat("MM/dd/yyyy") ?: "-",
          color = if(isSelected) Color(0xffffffff) else Color(0xff434343),
          fontSize = 14.sp,
          fontFamily = if(isSelected) Roboto.bold else Roboto.regular,
          fontWeight = if(isSelected) FontWeight.Bold else FontWeight.W400,
          textAlign = TextAlign.Center,
          lineHeight = 16.41.sp
        )
      }
    }
}

// Current value of the collected screen state.
private fun State<ReviewsManagerDashboardScreenModel.State>.managerDashboardState(): ReviewsManagerDashboardScreenModel.State =
    value

/**
 * Main dashboard screen. Once the Surface is built, the popups are composed from the same model.
 */
@Composable
fun ReviewsManagerDashboardScreenModel.managerDashboardComposable() {
    // Every state.managerDashboardState() call below reads this State's current value, which ties
    // each of those reads to recomposition.
    val state = this.state.collectAsState()
    Surface {
        Column(
            modifier = Modifier.fillMaxSize()
                    .padding(
                        start = 30.dp,
                        top = 32.dp,
                        end = 30.dp,
                        bottom = 0.dp,
                    ),
        ) {
            // SpaceBetween places the title at the left edge and the user menu at the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(AR.strings.manager),
                    color = Color(0xFF434343),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = Roboto.bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 49.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DashboardUserMenu()
                }
            }
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // While loading, the left column is replaced by skeleton blocks at the same 350dp
                // width, so the right panel keeps its horizontal position.
                if (state.managerDashboardState().loading) {
                    Column(
                        modifier = Modifier.fillMaxHeight().width(350.dp),
                    ) {
                        // A Text of blank spaces gives a block one text line high, painted with
                        // the skeleton brush.
                        SkeletonComposable { brush ->
                            Text(
                                modifier = Modifier.width(180.dp).height(16.dp).background(brush),
                                text = "   ",
                                color = Color(0xFFA0A0A0),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = Roboto.regular,
                                textAlign = TextAlign.Left,
                                lineHeight = 14.06.sp,
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // The content receiver of SkeletonComposable is passed on as the
                        // ColumnScope that skeletonBrushContent needs for weight.
                        SkeletonComposable { brush ->
                            skeletonBrushContent(this, brush)
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        SkeletonComposable { brush ->
                            Text(
                                modifier = Modifier.fillMaxWidth().background(brush),
                                text = "   ",
                                color = Color(0xFFA0A0A0),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = Roboto.regular,
                                textAlign = TextAlign.Left,
                                lineHeight = 14.06.sp,
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxHeight().width(350.dp),
                    ) {
                        // Every text change sends the typed text to onSearchStores. Submitting the
                        // search instead calls onSearchStores with an empty string.
                        SearchBarComposable(
                            height = 439.dp,
                            placeHolder = stringResource(AR.strings.search_for_store_name_or_id),
                            width = 400.dp,
                            onSearch = { onSearchStores("") },
                            onTextChanged = { searchStoresChanged(this@managerDashboardComposable, it) },
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                        // Column headings use the same widths as storeItemRow (71dp, a 3dp gap,
                        // 130dp, then weight), so each heading sits over its cell.
                        Row(
                            modifier = Modifier
                                .background(color = Color(0xFFF6F6F6), shape = RoundedCornerShape(8.dp))
                                .fillMaxWidth()
                                .padding(
                                    horizontal = 8.dp,
                                    vertical = 16.dp,
                                ),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                modifier = Modifier.width(71.dp),
                                text = stringResource(AR.strings.global_id),
                                color = Color(0xFF434343),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = Roboto.regular,
                                textAlign = TextAlign.Left,
                                lineHeight = 14.06.sp,
                            )
                            Spacer(Modifier.width(3.dp))
                            Text(
                                modifier = Modifier.width(130.dp),
                                text = stringResource(AR.strings.store_name),
                                color = Color(0xFF434343),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = Roboto.regular,
                                textAlign = TextAlign.Left,
                                lineHeight = 14.06.sp,
                            )
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    text = stringResource(AR.strings.last_activity),
                                    color = Color(0xFF434343),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    textAlign = TextAlign.Left,
                                    lineHeight = 14.06.sp,
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // weight(1f) gives the list all the height left over after the search bar,
                        // the headings and the total footer.
                        Column(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                        ) {
                            val stores = state.managerDashboardState().stores
                            // Rows are rebuilt from the state's stores list on each recomposition.
                            // Reaching the end of the list asks the model for the next page
                            // through onFetchMoreStores.
                            ListWithScrollBarComposable(
                                list = stores,
                                modifier = Modifier.fillMaxHeight(),
                                style = LocalScrollbarStyle.current.copy(
                                    thickness = 7.dp,
                                    unhoverColor = Color(0xFFF0F0F0),
                                    hoverColor = Color(0xFFF0F0F0),
                                ),
                                onReachEndOfList = { onFetchMoreStores() },
                            ) { index, item ->
                                storeRow(this@managerDashboardComposable, state, index, item)
                            }
                        }
                        // A one-pixel-wide divider line, 1dp thick, separates the scrolling list
                        // from the fixed total footer.
                        HorizontalDivider(PaddingValues(), 1.dp)
                        Row(
                            modifier = Modifier.padding(12.dp, 26.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                text = stringResource(AR.strings.total_stores),
                                color = Color(0xFF434343),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W700,
                                fontFamily = Roboto.regular,
                                lineHeight = 14.06.sp,
                            )
                            // The count is the model's totalStores field rather than the size of
                            // the loaded list.
                            Text(
                                text = "${state.managerDashboardState().totalStores}",
                                color = Color(0xFF434343),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W700,
                                fontFamily = Roboto.regular,
                                lineHeight = 14.06.sp,
                            )
                        }
                    }
                }
                Spacer(Modifier.widthIn(15.dp, 41.dp))
                //              Right side
                if ((state.managerDashboardState().selectedStoreInfo == null && (state.managerDashboardState().loading || state.managerDashboardState().stores.isNotEmpty())) || state.managerDashboardState().selectedStoreInfo?.loading == true) {
                    // The skeleton shows both before a store of the list is picked (null) and while
                    // the picked store is loading. The real panel appears only once info is present
                    // and loading is false; a search that found no store shows no results.
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                    ) {
                        ReviewSkeletonComposable(false)
                    }
                } else {
                    // In this branch selectedStoreInfo can be null only when nothing is loading
                    // and the store list is empty. In that case the toolbar is skipped, and the
                    // review column and reply box get empty or default values.
                    val selectedStoreInfo = state.managerDashboardState().selectedStoreInfo
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        // The toolbar appears only when a store is selected, because it needs that
                        // store's filters and name.
                        if (selectedStoreInfo != null) {
                            // storeName falls back to "-" when the store has no reviewPage. The
                            // filter, stars and settings callbacks are wrapper objects built
                            // around this model.
                            ToolbarRow(
                               onSelectReviewType = SetReviewFilterFunction(this@managerDashboardComposable), selectedReviewTypesFilter = selectedStoreInfo.reviewTypesFilter, selectedStarsFilter = selectedStoreInfo.starsFilter, onSelectStarsFilter = SetSelectedStarsFunction(this@managerDashboardComposable), storeName = selectedStoreInfo.reviewPage?.name ?: "-", onOpenAnalyticsModal = { onOpenAnalyticsModal(true) }, openSettingsModal = OpenConfigFunction(this@managerDashboardComposable), customBehaviourType = state.managerDashboardState().organizationConfig?.customBehaviourType
                            )
                            Spacer(Modifier.height(20.dp))
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // With no store info, the review column receives an empty list and no
                            // selected review.
                            val reviews = selectedStoreInfo?.reviews ?: emptyList()
                            val selectedReview = selectedStoreInfo?.selectedReview
                            ChatColumn(
                                reviews = reviews, selectedReview = selectedReview, onCloseReview = this@managerDashboardComposable::closeReview,
                                onOpenReview = OnClickReviewFunction(this@managerDashboardComposable),
                                onFetchMoreReviews = OnFetchMoreReviewsFunction(this@managerDashboardComposable),
                            )
                            Spacer(Modifier.defaultMinSize(minWidth = 15.dp))
                            // With != true, sending is enabled unless requireAuthorization is
                            // exactly true. A missing config enables the button, and
                            // requireAuthorization = true disables it. replyHasVideoEnabled is
                            // always true here.
                            ChatBox(
                                loadingAiReply = selectedStoreInfo?.loadingAiReply ?: false,
                                editingReply = selectedStoreInfo?.editingReply ?: false,
                                replyInEditionText = selectedStoreInfo?.textReply,
                                selectedReview = selectedStoreInfo?.selectedReview,
                                btnSendEnabled = selectedStoreInfo?.reviewConfigStore?.requireAuthorization != true,
                                onSendReply = OnClickUpdateReviewFunction(this@managerDashboardComposable),
                                onEditReply = OnUpdateReviewFunction(this@managerDashboardComposable),
                                onGenerateAiReply = ImproveWithAiFunction(this@managerDashboardComposable),
                                onDiscard = OnCancelUpdateFunction(this@managerDashboardComposable),
                                onRefreshReview = this@managerDashboardComposable::onRefreshReview,
                                onTextReplyChanged = OnUpdateReplyFunction(this@managerDashboardComposable),
                                replyHasVideoEnabled = true
                            )
                        }

                    }
                }
            }
        }
    }
    // The popups are composed after the main Surface and collect the model state on their own, so
    // they are present whatever branch the dashboard layout took.
    managerDashboardPopups()
}
