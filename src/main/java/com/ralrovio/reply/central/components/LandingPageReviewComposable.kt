/*
 * Builds the landing page review settings screen: an editable form for the texts of a review
 * landing page, beside a scaled-down live preview of that page. LandingPageReviewComposable copies
 * the saved website config from the screen model's state into one remembered MutableState, creates
 * the edit-mode flag and one focus flag per field, and hands all of them to
 * ReviewLandingPageSettingsLayout. Each field row writes a modified copy of the config into that
 * shared state and writes its focus into its own flag, which LandingField reads to draw borders
 * and counters. The preview reads the same config and redraws as the user types. Save sends the
 * config to the screen model, Cancel reloads the saved one, and the mandatory switch goes to the
 * screen model at once; the buttons and the switch act only under the DEFAULT behaviour.
 */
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.ui.focus.FocusState
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.State
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import androidx.compose.ui.graphics.ColorFilter
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.uiControls.IconSide
import com.ralrovio.checkin.base.uiControls.SwitchUI
import com.ralrovio.checkin.base.uiControls.TableButton
import dev.icerock.moko.resources.compose.stringResource

/**
 * Entry composable, written as an extension of the screen model so it can read the model's state
 * and pass itself down as screenModel. All editing state is created here and lives as long as this
 * composition does. The child composables only read and write the MutableState objects they
 * receive.
 */
@Composable
fun NotificationDashboardScreenModel.LandingPageReviewComposable(
    behaviour: ReviewBehaviourType
) {
    // On the right-hand side, state is the screen model's own property, because the local val is
    // not yet in scope there. The delegate exposes the current value and recomposes this function
    // whenever the flow emits.
    val state by state.collectAsState()

    // remember runs its block only on the first composition, so the config is copied from the
    // state once. Later emissions do not overwrite edits in progress; only Cancel, through
    // applyReviewWebsiteConfig, or a fresh composition reloads it. Both reviewConfigNotifications
    // and websiteConfig must be non-null at that moment, because !! throws otherwise.
    var editLandingInfo = remember {
        mutableStateOf(state.reviewConfigNotifications!!.websiteConfig!!)
    }

    // Starts as false, so the fields open read-only and the Edit button is shown. The Edit button
    // sets it to true, and Save or Cancel sets it back to false.
    val isEditMode = remember { mutableStateOf(false) }

    // One focus flag per field, written by that field's onFocusChanged and read by its
    // LandingField to choose the accent border. The flags are separate so that only the field that
    // has focus is highlighted.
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

    // These limits feed both the character counters and the maxLength of each text field. For
    // example, a 12-character title shows "12/75" in edit mode, and all five star texts share the
    // limit of 15.
    val titleTextMaxLength = 75
    val starTextMaxLength = 15
    val feedbackTextMaxLength = 75

    // The button label has its own limit of 20. The confirmation title and subtitle have no limit
    // here and show no counter.
    val buttonTextMaxLength = 20

    // The list is rebuilt on every recomposition and always holds exactly one entry, so the whole
    // form and the preview scroll together as a single item of the card.
    val items = mutableListOf<CardWithScrollbarItem>().apply {
        add(
            CardWithScrollbarItem {
                // Every state object is passed by reference, so writes made deep inside the form
                // land in the states remembered above and survive recomposition.
                ReviewLandingPageSettingsLayout(
                    isEditMode = isEditMode,
                    titleFocusState = titleFocused,
                    landingInfo = editLandingInfo,
                    titleTextMaxLength = titleTextMaxLength,
                    starOneFocusState = starOneFocused,
                    starTextMaxLength = starTextMaxLength,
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
        // A corner radius, padding and elevation of zero make the card flat, so it only provides
        // scrolling around the single item. Dp.Unspecified for width and height leaves the size to
        // the parent and the content.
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

// Row with the editable one-star text of the landing page review form.
@Composable
private fun OneStarTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    starTextMaxLength: Int,
    starOneFocused: MutableState<Boolean>

) {

    // The row is 51dp high with 10dp of vertical padding, which leaves 31dp for the text field
    // that fills it. The other single-line rows in this file use the same layout.
    Row(
        Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Shows oneStarText from the shared config and is read-only while edit mode is off. The
        // focus and change lambdas are remembered, so the same instances are passed on every
        // recomposition.
        CustomTextField(value = editLandingInfo.value.oneStarText,
            readOnly = !isEditMode.value,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxLength = starTextMaxLength,
            onFocusChanged = remember {
                { starOneFocused.value = it.isFocused }
            },
            cursorColor = Color(0xFF434343),
            onValueChange = remember {
                {
                    // The cached lambda captures the MutableState object, not its value, so
                    // reading editLandingInfo.value here always sees the latest config. copy
                    // replaces only oneStarText and keeps every other field, including unsaved
                    // edits in other rows. Assigning the new instance recomposes the counter and
                    // the preview that read it.
                    editLandingInfo.value = editLandingInfo.value.copy(oneStarText = it)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }


}

/**
 * Four-star row with the same layout as the other star rows. Unlike them, it is public, and its
 * focus and change lambdas are created anew on each composition instead of being remembered.
 */
@Composable
fun FourStarTextField(editLandingInfo:MutableState<ReviewWebsiteConfig>,isEditMode:MutableState<Boolean>,starTextMaxLength:Int,starFourFocused:MutableState<Boolean>){
    Row(modifier = Modifier
        .height(51.dp)
        .fillMaxWidth()
        .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // Writes fourStarText through copy, so every other edited field survives. Focus is
        // mirrored into starFourFocused, which drives LandingField's border.
        CustomTextField(value = editLandingInfo.value.fourStarText,
            readOnly = !isEditMode.value,
            cursorColor = Color(0xFF434343),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize(),
            maxLength = starTextMaxLength,
            onFocusChanged = { focusState -> starFourFocused.value = focusState.isFocused },
            onValueChange = {
                editLandingInfo.value = editLandingInfo.value.copy(fourStarText = it)
            })
    }
}

// Row with the editable five-star text field; read-only outside edit mode.
@Composable
private fun FiveStarTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    starTextMaxLength: Int,
    starFiveFocused: MutableState<Boolean>,
) {
    // Uses the same 51dp row as the other star texts. Its focus and change handlers are passed on
    // to onStarFiveFocusChanged and onFiveStarTextChanged.
    Row(
        modifier =
            Modifier
                .height(51.dp)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        CustomTextField(
            value = editLandingInfo.value.fiveStarText,
            textStyle =
                TextStyle(
                    fontFamily = Roboto.regular,
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    lineHeight = 21.sp,
                    letterSpacing = (-0.2).sp,
                ),
            modifier = Modifier.fillMaxSize(),
            readOnly = !isEditMode.value,
            maxLength = starTextMaxLength,
            onFocusChanged = remember {
                { focusState: FocusState -> onStarFiveFocusChanged(starFiveFocused, focusState) }
            },
            cursorColor = Color(0xFF434343),
            onValueChange = remember {
                { newText: String -> onFiveStarTextChanged(editLandingInfo, newText) }
            },
        )
    }
}

/**
 * Sets the mandatory flag in two places: the screen model is told first, then the local copy is
 * updated. Because of the local update, the switch and the preview show the new value even while
 * edit mode is off.
 */
private fun onMandatoryFieldChanged(
    screenModel: NotificationDashboardScreenModel,
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    mandatory: Boolean,
) {
    screenModel.handleReviewLandingPageMandatoryField(mandatory)
    // Updating through copy keeps any unsaved text edits, so toggling the switch during edit mode
    // does not discard them.
    editLandingInfo.value = editLandingInfo.value.copy(mandatoryField = mandatory)
}

/**
 * Focus handler for the five-star field. It stores whether the field now has focus, so that
 * LandingField can highlight it.
 */
private fun onStarFiveFocusChanged(
    starFiveFocused: MutableState<Boolean>,
    focusState: FocusState,
) {
    starFiveFocused.value = focusState.isFocused
}

/**
 * Change handler for the five-star field. It replaces the config with a copy holding the new text
 * and keeps every other field as it was.
 */
private fun onFiveStarTextChanged(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    text: String,
) {
    editLandingInfo.value = editLandingInfo.value.copy(fiveStarText = text)
}

// Feedback text row of the landing page review screen: a row with a text field
// that shows the review content, is editable only in edit mode, writes
// edits back into the config and reports focus changes to the feedback state.
@Composable
private fun FeedbackTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    feedbackTextMaxLength: Int,
    feedbackFocused: MutableState<Boolean>
) {
    // Uses the same 51dp single-line layout as the star rows. The bound text is content, limited
    // by feedbackTextMaxLength, which is 75.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        CustomTextField(
            value = editLandingInfo.value.content,
            readOnly = !isEditMode.value,
            modifier = Modifier.fillMaxSize(),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxLength = feedbackTextMaxLength,
            onFocusChanged = {
                feedbackFocused.value = it.isFocused
            },
            cursorColor = Color(0xFF434343)
        ) {
            // The trailing lambda receives the new text from CustomTextField and stores it in
            // content. The preview shows content as its two-line body text.
            editLandingInfo.value = editLandingInfo.value.copy(
                content = it
            )
        }
    }
}

// Row with the editable label of the review button; read-only outside edit mode.
@Composable
private fun buttonTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    buttonTextMaxLength: Int,
    buttonTextFocused: MutableState<Boolean>
) {
    //button text row
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Edits go to buttonText, which ReviewButtonLabel shows in the preview's dark button bar.
        // isEditMode.value.not() is the same check as !isEditMode.value in the other rows.
        CustomTextField(
            value = editLandingInfo.value.buttonText,
            readOnly = isEditMode.value.not(),
            cursorColor = Color(0xFF434343),
            maxLength = buttonTextMaxLength,
            onFocusChanged = {
                buttonTextFocused.value = it.isFocused
            },
            onValueChange = {
                editLandingInfo.value = editLandingInfo.value.copy(buttonText = it)
            },
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = -0.2.sp,
                lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize()
        )
    }
}

// Confirmation title row: a text area bound to the landing info, with focus tracking;
// the text is read-only unless edit mode is on.
@Composable
private fun ConfirmationTitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    confirmationTitleFocused: MutableState<Boolean>
) {
    // The confirmation rows are 72dp high, which leaves 52dp after the 10dp vertical padding. That
    // is room for a scrolling multi-line text area instead of a single line.
    Row(
        modifier = Modifier
            .height(72.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Reading isEditMode.value here subscribes this row to the edit flag, so toggling edit
        // mode flips readOnly and the background colour together.
        val readOnly = !isEditMode.value
        // The background matches the colour of LandingField's surface in the same mode, white
        // while editing and light grey otherwise, so the text area blends into the bordered box
        // around it.
        TextAreaWithScrollbar(
            editLandingInfo.value.confirmationTitle,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                    letterSpacing = (-0.2).sp,
                    lineHeight = 21.sp
            ),
            modifier = Modifier.fillMaxSize(),
            readOnly = readOnly,
            height = Dp.Unspecified,
            backgroundColor = if (isEditMode.value) Color.White else Color(0xFFFAF8F8),
            onFocusChanged = remember { { focusState: FocusState -> confirmationTitleFocused.value = focusState.isFocused } },
            onValueChange = remember { { text: String -> editLandingInfo.value = editLandingInfo.value.copy(confirmationTitle = text) } }
        )
    }
}

/**
 * Confirmation subtitle field, laid out like the title field. It is a 72dp row holding a scrolling
 * text area bound to confirmationSubtitle, read-only and grey outside edit mode, with its focus
 * mirrored into confirmationSubtitleFocused.
 */
@Composable
private fun ConfirmationSubtitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    confirmationSubtitleFocused: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TextAreaWithScrollbar(
            value = editLandingInfo.value.confirmationSubtitle,
            modifier = Modifier.fillMaxSize(),
            readOnly = !isEditMode.value,
            height = Dp.Unspecified,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            onFocusChanged = remember { { confirmationSubtitleFocused.value = it.isFocused } },
            backgroundColor = if (isEditMode.value) Color.White else Color(0xFFFAF8F8),
            onValueChange = remember {
                { editLandingInfo.value = editLandingInfo.value.copy(confirmationSubtitle = it) }
            }
        )
    }
}

// Restores the saved website config into the edit state and leaves edit mode.
private fun NotificationDashboardScreenModel.State.applyReviewWebsiteConfig(
    editInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>
) {
    // Reads the config from the state value it is called on. The caller passes
    // screenModel.state.value, so Cancel restores the latest config in the state, not the one
    // captured when editing began. Both !! operators throw if the config is missing.
    val websiteConfig = reviewConfigNotifications!!.websiteConfig!!

    // Replacing the whole object drops every unsaved text edit at once. The preview and the
    // counters then redraw from the restored values.
    editInfo.value = websiteConfig
    isEditMode.value = false
}

// Preview of the review landing page: header, store name and banner, star rating row,
// text, footer with store details and the logo.
@Composable
private fun LandingPagePreviewContent(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    state: State<NotificationDashboardScreenModel.State>
) {

    // Reading editLandingInfo.value and state.value during composition subscribes this
    // preview to both, so each edit to the config or a store change redraws it.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed header strip 26dp high; FillWidth scales the image to the full width of the
        // preview.
        Image(
            painter = svgResource(
                "images/preview-website-header.png"
            ),
            contentDescription = "preview-image",
            modifier = Modifier
                .height(26.dp)
                .fillMaxWidth(),
            alignment = Alignment.TopStart,
            contentScale = ContentScale.FillWidth
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The store name comes from the live screen state, not from the edited config, so it
            // cannot be changed on this screen. It is uppercased and set at 6sp to match the
            // preview's small scale.
            Text(
                text = state.value.store.name.uppercase(),
                color = Color(0xFF292929),
                fontFamily = Roboto.light,
                fontWeight = FontWeight.W500,
                fontSize = 6.sp,
                letterSpacing = 1.4.sp,
                lineHeight = 9.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            // A 118dp banner; FillHeight scales the image to that height while keeping its aspect
            // ratio, and it is anchored at the top start.
            Image(
                painter = svgResource(
                    "images/preview-website-banner.png"
                ),
                contentDescription = "preview-image",
                modifier = Modifier
                    .height(118.dp)
                    .fillMaxWidth(),
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillHeight
            )

            Spacer(modifier = Modifier.height(20.dp))

            // The title is cut to one line with an ellipsis, so a title of up to 75 characters
            // still fits within the preview's width.
            Text(
                text = editLandingInfo.value.title,
                color = Color(0xFF5F5F5F),
                fontFamily = Roboto.medium,
                fontWeight = FontWeight.W700,
                fontSize = 15.sp,
                lineHeight = 20.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Each container gets its position, 1 to 5, and the matching text from the config, so
            // edits to any star row show here at once. Only the fifth call also passes true as its
            // second argument.
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                StarRateContainer(1, text = editLandingInfo.value.oneStarText)
                StarRateContainer(2, text = editLandingInfo.value.twoStarText)
                StarRateContainer(3, text = editLandingInfo.value.threeStarText)
                StarRateContainer(4, text = editLandingInfo.value.fourStarText)
                StarRateContainer(5, true, editLandingInfo.value.fiveStarText)
            }

            Spacer(modifier = Modifier.height(20.dp))

            // The body shows the feedback content in a column 280dp wide. It is clipped to two
            // lines with an ellipsis.
            Text(
                text = editLandingInfo.value.content,
                modifier = Modifier
                    .width(280.dp),
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                fontSize = 6.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            Spacer(modifier = Modifier.height(5.dp))

            // A 64dp box with a 1dp light border. ReplyCentral(3) fills it with three ruled lines.
            Surface(
                modifier = Modifier
                    .height(64.dp)
                    .width(280.dp),
                shape = RoundedCornerShape(3.dp),
                color = Color.White,
                border = BorderStroke(width = 1.dp, color = Color(0xFFEBEBEB))
            ) {
                ReplyCentral(3)
            }
            Spacer(modifier = Modifier.height(20.dp))

            // A dark rounded bar holding two label-and-icon pairs, spaced 7dp apart. The first
            // pair is the configured button text with a send icon; the second is a fixed "Cancel"
            // label with its icon.
            Surface(
                shape = RoundedCornerShape(3.dp),
                color = Color(0xFF545454)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    Row(
                        modifier = Modifier
                            .height(12.dp)
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        // Reads buttonText straight from the shared config, so the label follows
                        // the button text field as the user types.
                        ReviewButtonLabel(editLandingInfo)
                        Image(
                            painter = svgResource(
                                "images/send.png"
                            ),
                            contentDescription = "send",
                            modifier = Modifier
                                .height(8.dp),
                            alignment = Alignment.TopStart,
                        )
                    }

                    Row(
                        modifier = Modifier
                            .height(12.dp)
                            .padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        Text(
                            text = "Cancel",
                            color = Color.White,
                            fontFamily = Roboto.medium,
                            fontWeight = FontWeight.W500,
                            fontSize = 5.sp,
                            lineHeight = 8.sp,

                            )
                        Image(
                            painter = svgResource(
                                "images/cancel.png"
                            ),
                            contentDescription = "cancel",
                            modifier = Modifier
                                .height(8.dp),
                            alignment = Alignment.TopStart,
                        )
                    }

                }
            }


            Spacer(modifier = Modifier.height(20.dp))

            HorizontalDivider(
                PaddingValues(0.dp),
                1.dp,
                color = Color(0xFFEBEBEB)
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Three columns, each with weight 0.3, share the row. Weights are divided by their
            // total of 0.9, so each column gets exactly one third of the width. Alignment.Bottom
            // lines the columns up on their bottom edge.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.Start
                ) {

                    // The email and address come from the store in the screen state, not from the
                    // edited config.
                    Text(
                        text = state.value.store.email,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )

                    Text(
                        text = state.value.store.address,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The current year is read from the system clock, in the local time zone, on
                    // every recomposition of this column. It is appended to the store name after a
                    // space.
                    val localTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

                    Text(
                        text = state.value.store.name + " " + localTime.year,
                        color = Color(0xFFA6A6A6),
                        fontFamily = Roboto.regular,
                        fontSize = 6.sp,
                        lineHeight = 8.sp
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    horizontalAlignment = Alignment.End
                ) {
                    // The right column holds a fixed logo, 50dp wide and scaled by its width,
                    // aligned to the end edge.
                    Image(
                        painter = svgResource(
                            "images/powered-adcentral.png"
                        ),
                        contentDescription = "logo",
                        modifier = Modifier
                            .width(50.dp),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }
}

    /**
     * Preview button label: it shows buttonText in white, bold and 6sp, on a single line with an
     * ellipsis. It has 10dp of horizontal padding inside the dark bar.
     */
    @Composable
private fun ReviewButtonLabel(editLandingInfo: MutableState<ReviewWebsiteConfig>) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp)) {
            Text(
                text = editLandingInfo.value.buttonText,
                color = Color.White,
                fontSize = 6.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.regular,
                lineHeight = 9.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
        }
    }

/**
 * Content block of the star rating container, laying out the radio icon,
 * the star images and the label text.
 */
@Composable
internal fun starRateContainerContent(
    text: String,
    textColor: Color,
    radioIcon: String,
    stars: Int
) {
    // A fixed box of 30dp by 55dp with 4dp padding leaves 22dp of height. The 8dp icon row, the
    // 5dp gap and the 8sp line of the label take 8 + 5 + 8 = 21dp at a font scale of 1, so they
    // fit.
    Column(
        Modifier
            .height(30.dp)
            .width(55.dp)
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The radio icon sits at the left and the stars at the right, pushed apart by
        // SpaceBetween.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The caller supplies the radio icon's path. The icon and every star are tinted with
            // textColor, so one colour styles the whole container.
            val svg = svgResource(radioIcon)
            Image(
                svg,
                "icon",
                Modifier.height(8.dp),
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(textColor),
            )
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                (1..stars).map {
                    // (1..stars) draws one star per count; for example, stars = 3 draws three. For
                    // a stars value of 0 or less the range is empty, so no star is drawn.
                    val starIcon =
                        svgResource("icons/star-black.svg")
                    Image(
                        starIcon,
                        "icon",
                        Modifier.height(8.dp),
                        contentScale = ContentScale.FillHeight,
                        colorFilter = ColorFilter.tint(textColor),
                    )
                }
            }
        }
        // The label is a single 7sp line with an ellipsis; the form limits star texts to 15
        // characters.
        Text(
            text = text,
            color = textColor,
            fontSize = 7.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            textAlign = TextAlign.Center,
            lineHeight = 8.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

// The landing page form (left) and its live preview (right), in the layout of EmailReviewComposable.
@Composable
private fun ReviewLandingPageSettingsLayout(
    isEditMode: MutableState<Boolean>,
    titleFocusState: MutableState<Boolean>,
    landingInfo: MutableState<ReviewWebsiteConfig>,
    titleTextMaxLength: Int,
    starOneFocusState: MutableState<Boolean>,
    starTextMaxLength: Int,
    starTwoFocusState: MutableState<Boolean>,
    starThreeFocusState: MutableState<Boolean>,
    starFourFocusState: MutableState<Boolean>,
    starFiveFocusState: MutableState<Boolean>,
    feedbackTextMaxLength: Int,
    feedbackFocusState: MutableState<Boolean>,
    screenModel: NotificationDashboardScreenModel,
    buttonTextFocusState: MutableState<Boolean>,
    buttonTextMaxLength: Int,
    confirmationTitleFocusState: MutableState<Boolean>,
    confirmationSubtitleFocusState: MutableState<Boolean>,
    behaviour: ReviewBehaviourType
) {
    // Reads the config once per composition. info is used only for the counters and the switch
    // value; the field rows get the MutableState itself, so their writes go to the shared state.
    val info = landingInfo.value
    // The weights 0.65, 0.05 and 0.4 add up to 1.1. The form therefore gets about 59% of the row's
    // width, the gap about 5% and the preview about 36%.
    Row(modifier = Modifier.padding(top = 15.dp, bottom = 30.dp), verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(.65f).padding(start = 20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
            // Each LandingField gets its label, a counter built from the current length and the
            // limit (for example "0/75" for an empty title), the field's focus flag and the edit
            // flag. The row composable inside does the actual editing.
            LandingField(stringResource(AR.strings.title), "${info.title.length}/$titleTextMaxLength", titleFocusState, isEditMode) {
                TitleField(landingInfo, isEditMode, titleTextMaxLength, titleFocusState)
            }
            LandingField(stringResource(AR.strings.one_star_only_review), "${info.oneStarText.length}/$starTextMaxLength", starOneFocusState, isEditMode) {
                OneStarTextRow(landingInfo, isEditMode, starTextMaxLength, starOneFocusState)
            }
            LandingField(stringResource(AR.strings.two_star_only_review), "${info.twoStarText.length}/$starTextMaxLength", starTwoFocusState, isEditMode) {
                StarTwoTextRow(landingInfo, isEditMode, starTextMaxLength, starTwoFocusState)
            }
            LandingField(stringResource(AR.strings.three_star_only_review), "${info.threeStarText.length}/$starTextMaxLength", starThreeFocusState, isEditMode) {
                ThreeStarField(landingInfo, isEditMode, starTextMaxLength, starThreeFocusState)
            }
            LandingField(stringResource(AR.strings.four_star_only_review), "${info.fourStarText.length}/$starTextMaxLength", starFourFocusState, isEditMode) {
                FourStarTextField(landingInfo, isEditMode, starTextMaxLength, starFourFocusState)
            }
            LandingField(stringResource(AR.strings.five_star_only_review), "${info.fiveStarText.length}/$starTextMaxLength", starFiveFocusState, isEditMode) {
                FiveStarTextRow(landingInfo, isEditMode, starTextMaxLength, starFiveFocusState)
            }
            LandingField(stringResource(AR.strings.feedback_text), "${info.content.length}/$feedbackTextMaxLength", feedbackFocusState, isEditMode) {
                FeedbackTextRow(landingInfo, isEditMode, feedbackTextMaxLength, feedbackFocusState)
            }
            // The switch saves at once, without Save.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(AR.strings.mandatory_field), color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular)
                // The click handler computes the new value by negating the current mandatoryField
                // in landingInfo.value; it does not take the value from the switch, so each click
                // flips true to false and back. Under any behaviour other than DEFAULT the click
                // does nothing, and the switch keeps its value.
                SwitchUI(info.mandatoryField, stringResource(AR.strings.on), stringResource(AR.strings.off), colors = false) {
                    if (behaviour == ReviewBehaviourType.DEFAULT) onMandatoryFieldChanged(screenModel, landingInfo, !landingInfo.value.mandatoryField)
                }
            }
            LandingField(stringResource(AR.strings.button_text), "${info.buttonText.length}/$buttonTextMaxLength", buttonTextFocusState, isEditMode) {
                buttonTextRow(landingInfo, isEditMode, buttonTextMaxLength, buttonTextFocusState)
            }
            // A null counter makes LandingField show only the label, even in edit mode.
            LandingField(stringResource(AR.strings.confirmation_title), null, confirmationTitleFocusState, isEditMode) {
                ConfirmationTitleField(landingInfo, isEditMode, confirmationTitleFocusState)
            }
            LandingField(stringResource(AR.strings.confirmation_subtitle), null, confirmationSubtitleFocusState, isEditMode) {
                ConfirmationSubtitleField(landingInfo, isEditMode, confirmationSubtitleFocusState)
            }
            // Only the DEFAULT behaviour shows the Edit, Save and Cancel buttons. Under any other
            // behaviour isEditMode can never become true, so every field stays read-only.
            if (behaviour == ReviewBehaviourType.DEFAULT) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End)) {
                    if (isEditMode.value) {
                        // Cancel reloads the config from the screen model's current state and
                        // leaves edit mode, which discards local edits.
                        TableButton({ screenModel.state.value.applyReviewWebsiteConfig(landingInfo, isEditMode) }, stringResource(MR.strings.cancel))
                        TableButton({
                            // Save hands the whole edited config to the screen model and then
                            // leaves edit mode. The local copy is kept, so the form goes on
                            // showing the saved texts without waiting for the state to emit.
                            screenModel.onReviewLandingPageChange(landingInfo.value)
                            isEditMode.value = false
                        }, stringResource(AR.strings.save_changes), isPrimary = true)
                    } else {
                        // Enters edit mode: the fields become writable, the counters appear, and
                        // LandingField switches to white backgrounds with grey borders.
                        TableButton({ isEditMode.value = true }, stringResource(AR.strings.edit_message), iconSide = IconSide.RIGHT,
                            icon = "icons/pen-icon.svg", iconSize = 13.dp, isPrimary = true)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.weight(.05f))
        Column(
            modifier = Modifier.weight(.4f).padding(end = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(MR.strings.preview), color = Color(0xFF434343), fontSize = 18.sp, fontFamily = Roboto.regular)
            Surface(shape = RoundedCornerShape(13.dp), border = BorderStroke(1.dp, Color(0xFFE0E0E0))) {
                // The preview collects the state again on its own. The store name and contact
                // details follow the screen model, while the texts come from the shared config.
                LandingPagePreviewContent(landingInfo, screenModel.state.collectAsState())
            }
        }
    }
}

// A label with an optional length counter over one bordered field; the border marks focus, the
// background edit mode.
@Composable
private fun LandingField(
    label: String,
    counter: String?,
    focused: MutableState<Boolean>,
    isEditMode: MutableState<Boolean>,
    field: @Composable () -> Unit
) {
    // The label row spans the full width with SpaceBetween, which puts the counter at the far
    // right. The counter appears only in edit mode and only if one was given.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular)
            if (isEditMode.value && counter != null) Text(counter, color = Color(0xFF777777), fontSize = 14.sp)
        }
        // Focus is checked first, so a field with focus gets the 1dp accent border in either mode.
        // A field without focus gets a grey border while editing and no border otherwise. The
        // field itself is placed inside this surface.
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = if (isEditMode.value) Color.White else Color(0xFFFAF8F8),
            border = if (focused.value) BorderStroke(1.dp, Color(0xFF626FF5))
            else if (isEditMode.value) BorderStroke(1.dp, Color(0xFFE0E0E0)) else null,
            content = field
        )
    }
}

// The comment box of the preview: empty ruled lines where the customer writes.
@Composable
private fun ReplyCentral(lines: Int) {
    // Spaces the given number of 1dp lines evenly across the box. Inside the preview's 64dp box
    // with 8dp padding, the three lines share 48dp. With lines = 0 the column is empty.
    Column(modifier = Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.SpaceEvenly) {
        repeat(lines) { HorizontalDivider(PaddingValues(0.dp), 1.dp, Color(0xFFF2F2F2)) }
    }
}
