package com.ralrovio.reply.central.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.review.ReviewBehaviourType
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

@Composable
fun NotificationDashboardScreenModel.EmailSmsReviewComposable(
    behaviourType: ReviewBehaviourType,
    navigateToAccountSettings: () -> Unit
) {
    // This local shadows the model's `state` flow, so every later `state` here is the collected
    // Compose State.
    val state = state.collectAsState()
    // A null value means no feature edit is in progress. onEdit sets it, and discard resets it to
    // null.
    val editionMode = remember { mutableStateOf<EmailSmsReviewEditionMode?>(null) }

    // This list is rebuilt on every recomposition rather than remembered. Each card reads `state`
    // and `editionMode` inside its own lambda.
    val columnContent: MutableList<CardWithScrollbarItem> = mutableListOf()
    columnContent.add(CardWithScrollbarItem(composable = {

        SubscriptionStatusComposable(state = state)
    }))

    columnContent.add(CardWithScrollbarItem(composable = {
        FeatureEditionComposable(behaviourType = behaviourType, navigateToAccountSettings=navigateToAccountSettings, onEdit = {
            editionMode.value = it
        },state = state)
    }))

    columnContent.add(CardWithScrollbarItem(composable = {
    }))

    columnContent.add(CardWithScrollbarItem(composable = {
        AnimatedVisibility(visibleState = remember {
            // The initial value is true, so the card is visible from the first frame.
            MutableTransitionState(true)
        }, enter = scaleIn(
            animationSpec = SpringSpec(dampingRatio = Spring.DampingRatioHighBouncy),
        ), exit = ExitTransition.None) {
            // Accept hands over the mutable holder itself rather than its current value.
            FeatureDetailsDecisionComposable(onAccept = {
                onAcceptBehaviourFeatureClick(editionMode)
            }, onDiscard = {
                editionMode.value = null
            })
        }
    }))

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardUIWithScrollbar(
            Dp.Unspecified,
            Dp.Unspecified,
            columnContent = columnContent,
            startPadding = 0.dp,
            topPadding = 0.dp,
            contentPadding = PaddingValues(horizontal = 0.dp),
        ) {
            ReportButton()
        }
    }
}
