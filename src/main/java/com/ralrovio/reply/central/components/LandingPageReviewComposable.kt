package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.review.ReviewBehaviourType
import com.ralrovio.checkin.base.compose.LocalScrollbarStyle
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.reply.central.dashboard.NotificationDashboardScreenModel

@Composable
fun NotificationDashboardScreenModel.LandingPageReviewComposable(
    behaviour: ReviewBehaviourType
) {
    // Shadows the model's state flow with its current value, recomposing on every emission.
    val state by state.collectAsState()

    var editLandingInfo = remember {
        // Built only on first composition, so later state emissions never overwrite the copy being
        // edited. Throws if reviewConfigNotifications or websiteConfig is null when this first
        // appears.
        mutableStateOf(state.reviewConfigNotifications!!.websiteConfig!!)
    }

    // Starts false each time the composable enters composition; remember keeps it across
    // recompositions only.
    val isEditMode = remember { mutableStateOf(false) }

    // One flag per field, so each input tracks its own focus independently.
    val titleFocused = remember { mutableStateOf(false) }
    val starOneFocused = remember { mutableStateOf(false) }
    val starTwoFocused = remember { mutableStateOf(false) }
    val starThreeFocused = remember { mutableStateOf(false) }
    val starFourFocused = remember { mutableStateOf(false) }
    val starFiveFocused = remember { mutableStateOf(false) }
    val feedbackFocused = remember { mutableStateOf(false) }

    val buttonTextFocused = remember { mutableStateOf(false) }
    val confirmationTitleFocused = remember { mutableStateOf(false) }

    val confirmationSubtitleFocused = remember { mutableStateOf(false) }

    // One star limit is shared by all five star labels.
    val titleTextMaxLength = 75
    val startTextMaxLength = 15
    val feedbackTextMaxLength = 75

    val buttonTextMaxLength = 20

    // Rebuilt on every recomposition, but the remembered states passed in keep edits and focus
    // intact.
    val items = mutableListOf<CardWithScrollbarItem>().apply {
        add(
            CardWithScrollbarItem {
                // Receives this screen model explicitly because the lambda's own receiver is not
                // the model.
                ReviewLandingPageSettingsLayout(
                    isEditMode = isEditMode,
                    titleFocusState = titleFocused,
                    landingInfo = editLandingInfo,
                    titleTextMaxLength = titleTextMaxLength,
                    starOneFocusState = starOneFocused,
                    startTextMaxLength = startTextMaxLength,
                    starTwoFocusState = starTwoFocused,
                    starThreeFocusState = starThreeFocused,
                    starFourFocusState = starFourFocused,
                    starFiveFocusState = starFiveFocused,
                    feedbackTextMaxLength = feedbackTextMaxLength,
                    feedbackFocusState = feedbackFocused,
                    screenModel = this@LandingPageReviewComposable,
                    buttonTextFocusState = buttonTextFocused,
                    buttonTextMaxLength = buttonTextMaxLength,
                    confirmationTitleFocusState = confirmationTitleFocused,
                    confirmationSubtitleFocusState = confirmationSubtitleFocused,
                    behaviour = behaviour
                )
            }
        )

    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CardUIWithScrollbar(
            width = Dp.Unspecified,
            height = Dp.Unspecified,
            cornerRadius = 0.dp,
            contentPadding = PaddingValues(0.dp),
            elevation = 0.dp,
            items = items,
            // The scrollbar keeps its layout but is drawn invisible
            scrollbarStyle = LocalScrollbarStyle.current.copy(
                hoverColor = Color.Transparent,
                unhoverColor = Color.Transparent
            ),
            content = {
                it.content()
            }
        )

    }
}
