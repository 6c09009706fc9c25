package com.ralrovio.reply.central.manager

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.review.StoreStoreReview
import com.ralrovio.checkin.base.customFormat
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewsManagerDashboardComposable(
  listOfStores: List<StoreStoreReview>,
  currentStoresList: List<StoreStoreReview>,
  isLoading: Boolean,
  hasStoresToDisplay: Boolean,
  errorMessage: String?,
  selectedStore: StoreReviewInfo?,
  storesListState: LazyListState,
  onSearchChange: (String) -> Unit,
  onRefresh: () -> Unit,
  onSelectStore: (StoreStoreReview) -> Unit,
  onNavigate: (AppNavigationDestination) -> Unit,
) {
  val listRefreshBoxState = rememberPullToRefreshState()
  val scope = rememberCoroutineScope()
  val listState = storesListState

    // A fixed 302 dp sidebar. SpaceBetween pins the button row to the bottom and the search and
    // list to the top.
    Column(
      modifier = Modifier
        .fillMaxHeight()
        .width(302.dp)
        .background(Color(0xfff4f8fc))
        .padding(horizontal = 10.dp, vertical = 32.dp),
      verticalArrangement = Arrangement.SpaceBetween
    ) {
      Column(modifier = Modifier.fillMaxWidth()) {
        StoreSearchBox(onSearchChange)
        // Header labels for the three row cells: ID, store name and last access date.
        Row(
          modifier = Modifier.padding(top = 28.dp, start = 8.dp, end = 16.dp).fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
          verticalAlignment = Alignment.CenterVertically
        ) {
          Text("ID", color = Color.Black, fontWeight = FontWeight.W700)
          // The start padding offsets the "Stores" label so it sits past the 71 dp ID cell used in
          // each row.
          Row(
            modifier = Modifier.padding(start = 66.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)
          ) {
            Text("Stores", color = Color.Black, fontWeight = FontWeight.W700)
            Image(
              painter = painterResource("sort-icon.svg"),
              contentDescription = "Sort",
              modifier = Modifier.onPointerEvent(PointerEventType.Enter){
                scope.launch {
                  onRefresh()
                }
              }.pointerHoverIcon(PointerIcon.Hand)
            )
          }
          Text(
            "Last Check...",
            modifier = Modifier.padding(start = 16.dp),
            color = Color.Black,
            fontWeight = FontWeight.W700
          )
        }
        // The indicator's isRefreshing follows isLoading, so it stays visible until the caller
        // clears isLoading. The pull gesture calls onRefresh directly.
        PullToRefreshBox(
          state = listRefreshBoxState,
          isRefreshing = isLoading,
          onRefresh = onRefresh,
          content = {
            Column(
              modifier = Modifier
                .heightIn(max = 735.dp)
                .verticalScroll(rememberScrollState())
            ) {
                // Branch order sets precedence: loading hides any error, and an error hides the
                // empty message. The empty check reads listOfStores, while the rows below come
                // from currentStoresList.
                if(isLoading || errorMessage != null || listOfStores.isEmpty()) {
                   Box(
                     modifier = Modifier.fillMaxSize(),
                     contentAlignment = Alignment.Center
                   ) {
                    if(isLoading) {
                      // Loading state
                      Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                      ) {
                        CircularProgressIndicator()
                      }
                    } else if (errorMessage != null) {
                      // Error state for debugging
                      DebugComposable("Error: $errorMessage")
                    } else if (listOfStores.isEmpty()) {
                      DebugComposable("No stores found for search: $searchedQuery")
                    }
                  }
                } else {
                  LazyColumn(
                    modifier = Modifier.fillMaxWidth().padding(end = 6.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top)
                  ) {
                    // Each row gets the current selection so it can decide its own highlight.
                    items(items = currentStoresList) { item ->
                      storeItemRow(item, selectedStore, onSelectStore)
                    }
                  }
                }
            }
          },
          modifier = Modifier.fillMaxSize()
        )
      }
      Row(
        modifier = Modifier.padding(vertical = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly
      ) {
        // A new Add destination is built on every click.
        GradientBoxButton("+", "add-store.svg") {
          onNavigate(AppNavigationDestination.StoreReviews.Add())
        }
        // A new Edit destination is built on every click.
        GradientBoxButton("Manage", "manage-button.svg") {
          onNavigate(AppNavigationDestination.StoreReviews.Edit())
        }
      }
    }
}

@Composable
private fun storeItemRow(
  store: StoreStoreReview,
  selectedStore: StoreReviewInfo? = null,
  onClick: (StoreStoreReview) -> Unit
) {
  var isHovered by remember { mutableStateOf(false) }
  // Rows are matched to the selection by id, not by instance. A null selectedStore leaves every
  // row unselected.
  val isSelected = (selectedStore != null && store.store.id == selectedStore.id)
  // The selected row uses the accent color at 70% opacity, and its text switches to white and
  // bold.
  val backgroundColor = if (isSelected) Color(0xff626ff5).copy(alpha = 0.7f) else Color.White
  // Corners round only on the highlighted row. Unselected rows keep square corners on a white
  // background.
  val backgroundRadius = if (isSelected) 5.dp else 0.dp
    // Modifier order matters here. Background comes before padding, so the highlight fills the
    // padded area. Clickable also comes before padding, so the whole row, padding included, is the
    // hit target.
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
      // A null or empty externalId shows a centered "-". Otherwise it shows "#" plus the id,
      // left-aligned.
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
      Spacer(Modifier.width(3.dp))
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
      // The weight takes whatever width remains after the fixed ID and name cells. Those use 71 +
      // 3 + 130 = 204 dp plus 16 dp of row padding.
      Column(
        modifier = Modifier.weight(1.0F),
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // A null lastAccess shows "-". Otherwise the date is shown as month/day/year, for example
        // 03/07/2024.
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
