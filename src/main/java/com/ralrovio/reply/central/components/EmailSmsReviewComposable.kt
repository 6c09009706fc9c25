/*
 * Renders review-notification settings as scrollable cards: a delay picker, an SMS editor and an
 * email editor, each editor with a preview. The entry composable, an extension on
 * NotificationDashboardScreenModel, collects the model's state. Private section helpers read that
 * state and route edits to handleDelayConfig, onReviewSmsChange and onReviewEmailChange. One
 * editionMode state, shared by both editors, names the section being edited or is null, so opening
 * one editor puts the other in read mode. Each editor types into its own remembered copy of its
 * config: Save passes that copy up and clears the mode, while Cancel first restores the copy and
 * then clears the mode.
 */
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
import com.ralrovio.checkin.base.LocalReportBug
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewSmsConfig
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ChipComposable
import com.ralrovio.checkin.base.uiControls.IconSide
import com.ralrovio.checkin.base.uiControls.SmsNotificationsDisabled
import com.ralrovio.checkin.base.uiControls.SwitchUI
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.uiControls.TooltipComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.SmsNotificationBanner
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material.Text
import com.ralrovio.checkin.base.uiControls.AcDropDownList
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.ui.graphics.SolidColor
import com.adcentral.client.model.review.ReviewEmailConfig
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.text.RegexOption
import androidx.compose.foundation.layout.fillMaxHeight
import com.ralrovio.checkin.base.compose.TextAreaWithScrollbar
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.ralrovio.checkin.base.uiControls.CustomTextField
import androidx.compose.ui.focus.FocusState

/**
 * Entry point for the screen. As an extension on the screen model, it reads the model's state flow
 * and hands the model itself, as this@EmailSmsReviewComposable, to the private section helpers,
 * which call its update methods. behaviourType goes unchanged to both editors and decides whether
 * their edit controls appear. navigateToAccountSettings is only reached through the SMS banner's
 * activate action.
 */
@Composable
fun NotificationDashboardScreenModel.EmailSmsReviewComposable(
    behaviourType: ReviewBehaviourType,
    navigateToAccountSettings: () -> Unit
) {
    // The local val shadows the receiver's state property. From here on, state is the Compose
    // State returned by collectAsState, and the model's flow is reachable only as this.state. Each
    // value the flow emits updates this State and recomposes whatever read it. The section helpers
    // receive this State object, not a snapshot, so they read the current value themselves.
    val state = state.collectAsState()
    // Shared edit mode for both editors: SMS, EMAIL, or null for neither. Each editor compares it
    // with its own mode, so only one can be in edit mode at a time. Setting it to one section
    // sends the other back to read mode. remember keeps the value across recompositions, and it
    // starts at null whenever this composable enters composition.
    val editionMode = remember { mutableStateOf<ReviewNotificationEditMode?>(null) }

    // Built anew on every recomposition rather than remembered; it only holds lambdas. The order
    // of the add calls is the on-screen order of the cards: delay picker, SMS editor, divider,
    // email editor. A new card must be inserted at the position where it should appear.
    val columnContent: MutableList<CardWithScrollbarItem> = mutableListOf()
    // Each card lambda closes over the State object rather than its value. The content it composes
    // therefore reads the latest screen state when it runs, not the value at the moment this list
    // was built.
    columnContent.add(CardWithScrollbarItem(composable = {

        delayReviewSection(this@EmailSmsReviewComposable, state)
    }))

    // The SMS card receives the shared editionMode, so its edit, save and cancel actions change
    // the same value that the email card reads.
    columnContent.add(CardWithScrollbarItem(composable = {
        smsReviewSection(editionMode, this@EmailSmsReviewComposable, behaviourType, navigateToAccountSettings, state)
    }))

    // The divider card uses the existing dividerLambda property as its content instead of creating
    // a new lambda on each recomposition.
    columnContent.add(CardWithScrollbarItem(composable = ComposableSingletonsEmailSmsReviewComposable.dividerLambda))

    columnContent.add(CardWithScrollbarItem(composable = {
        AnimatedVisibility(visibleState = remember {
            // Remembered, so the transition state is not recreated on recomposition. It starts
            // visible, and nothing in this composable sets it to false, so the email section stays
            // shown. Because the exit is ExitTransition.None, hiding it would remove it without an
            // animation.
            MutableTransitionState(true)
        }, enter = scaleIn(
            animationSpec = SpringSpec(dampingRatio = Spring.DampingRatioHighBouncy),
        ), exit = ExitTransition.None) {
            // The email section gets the same editionMode as the SMS section, together with the
            // receiver as its screen model.
            emailReviewSection(editionMode, behaviourType, this@EmailSmsReviewComposable, state)
        }
    }))

    // Fills the space the parent gives it and aligns its single child, the card list, to the top
    // start.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Receives the four cards in list order, with the two leading sizes left as Dp.Unspecified
        // and every padding zero. The trailing lambda supplies ReportButton, which composes
        // nothing when no report action is provided.
        CardUIWithScrollbar(
            Dp.Unspecified,
            Dp.Unspecified,
            items = columnContent,
            startPadding = 0.dp,
            topPadding = 0.dp,
            contentPadding = PaddingValues(horizontal = 0.dp),
        ) {
            ReportButton()
        }
    }
}

/**
 * Takes everything from the caller and reports back only through callbacks. isSmsEnabled chooses
 * between the editor and the disabled banner, enabled is the switch position, and isEditMode swaps
 * read-only text for an input and shows Cancel and Save. The text being edited lives in
 * editContent, owned here, and Save passes that copy to onSave. storeName is used only to fill the
 * preview.
 */
@Composable
fun SmsReviewComposable(
    enabled: Boolean,
    smsInfo: ReviewSmsConfig,
    isEditMode: Boolean,
    storeName: String,
    onEdit: () -> Unit,
    onSave: (ReviewSmsConfig) -> Unit,
    onCancel: () -> Unit,
    onChangeStatus: (Boolean) -> Unit,
    behaviourType: ReviewBehaviourType,
    isSmsEnabled: Boolean,
    onActivateSms: () -> Unit,
) {
    // Maximum SMS length, landing page link included
    val maxAlertCharacters = 180
    // Characters reserved for the landing page link
    val maxSmsCharacters = 90
    // Local working copy, seeded from smsInfo on first composition only. remember has no key, so a
    // later smsInfo from the caller does not replace it; only Cancel copies smsInfo back in. The
    // counter, the Save check and the preview all read this copy, so even in read mode the preview
    // shows whatever the copy holds.
    var editContent = remember { mutableStateOf(smsInfo) }
    // Written by the input's focus callback and read by the Surface to decide whether to draw the
    // 1dp focus border. No other border is drawn around the SMS text.
    val isSmsTextFocused = remember { mutableStateOf(false) }

    // True while the pointer is over the info icon beside the link note. It is the only condition
    // that composes the tooltip.
    val isLinkInfoHovered = remember { mutableStateOf(false) }

    Row(
        modifier =
            Modifier
                .padding(top = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 22dp-high icon aligned with the section title, scaled to fill its height with 10dp start
        // padding.
        Image(
            modifier =
                Modifier
                    .padding(start = 10.dp)
                    .height(22.dp),
            painter =
                svgResource(
                    "icons/sms-icon.svg",
                ),
            contentDescription = "icon",
            contentScale = ContentScale.FillHeight,
        )

        // Right-hand content: the header row, then either the editor row or the banner, with 25dp
        // between them.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(25.dp)) {
            // SpaceBetween keeps the two title texts at the left and the switch at the right edge,
            // 20dp in from the end.
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(
                        text = stringResource(AR.strings.sms_review_notification),
                        fontFamily = Roboto.medium,
                        fontWeight = FontWeight.W500,
                        fontSize = 20.sp,
                        lineHeight = 16.sp,
                        letterSpacing = (-0.1).sp,
                        color = Color(0xFF434343),
                    )
                    Text(
                        text = stringResource(AR.strings.personalize_sms),
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W400,
                        fontSize = 18.sp,
                        lineHeight = 19.sp,
                        letterSpacing = (-0.2).sp,
                        color = Color(0xFF434343),
                    )
                }

                // With SMS available, the switch mirrors enabled, and a click asks the caller to
                // flip it by passing !enabled. The drawn position changes only after the caller
                // passes back an updated enabled.
                if (isSmsEnabled) {
                    SwitchUI(
                        enabled,
                        stringResource(AR.strings.on),
                        stringResource(AR.strings.off),
                        colors = false,
                        onClickToggle = { onChangeStatus(!enabled) },
                    )
                } else {
                    // With SMS unavailable, the switch is always drawn off and clicks do nothing,
                    // whatever enabled holds.
                    SwitchUI(
                        false,
                        stringResource(AR.strings.on),
                        stringResource(AR.strings.off),
                        colors = false,
                        onClickToggle = {},
                    )
                }
            }

            // The editor appears only when SMS is available; otherwise the else branch shows a
            // banner that offers activation.
            if (isSmsEnabled) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Weights are relative to their sum. With .65 here, .05 for the spacer and .4
                    // for the preview (1.1 in total), the editor gets 0.65/1.1, about 59% of the
                    // row width, and the preview about 36%.
                    Column(
                        modifier = Modifier.weight(.65f),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Row(
                            modifier = Modifier.padding(bottom = 10.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(MR.strings.text_message),
                                fontFamily = Roboto.regular,
                                fontSize = 16.sp,
                                letterSpacing = (-0.1).sp,
                                color = Color(0xFF434343),
                            )
                            // The character counter is composed only while editing.
                            if (isEditMode) {
                                // Counts the typed text plus the 90 reserved link characters
                                // against 180. For example, 70 typed characters show 160/180 in
                                // the normal color, and 95 characters show 185/180 with the first
                                // number in the warning color. The same sum decides whether Save
                                // is enabled.
                                val annotatedLengthText =
                                    buildAnnotatedString {
                                        withStyle(
                                            style =
                                                SpanStyle(
                                                    color = if (editContent.value.content.length + maxSmsCharacters > maxAlertCharacters) Color(0xFFFB0808) else Color(0xFF434343),
                                                ),
                                        ) {
                                            append("${editContent.value.content.length + maxSmsCharacters}")
                                        }
                                        withStyle(style = SpanStyle(color = Color(0xFF434343))) {
                                            append("/$maxAlertCharacters")
                                        }
                                    }
                                // The Text color uses the same condition as the first span. Span
                                // colors inside the AnnotatedString take precedence over it, so
                                // the /180 part keeps its fixed color either way.
                                Text(
                                    text = annotatedLengthText,
                                    color = if (editContent.value.content.length + maxSmsCharacters > maxAlertCharacters) Color(0xFFFB0808) else Color(0xFF434343),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular,
                                    fontStyle = FontStyle.Normal,
                                    overflow = TextOverflow.Ellipsis,
                                    letterSpacing = (-0.3).sp,
                                    lineHeight = 16.sp,
                                )
                            }
                        }

                        // White background while editing and a different fill in read mode. Only
                        // focus adds a border here, unlike the email fields, which also get a
                        // border in edit mode.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (isSmsTextFocused.value) BorderStroke(1.dp, Color(0xFF626FF5)) else null,
                        ) {
                            if (isEditMode) {
                                // No length cap is applied while typing: text past the limit is
                                // accepted, and only the counter color and the disabled Save
                                // reflect it. Each keystroke replaces editContent with a copy that
                                // changes only content and keeps the other config fields.
                                BasicTextField(
                                    value = editContent.value.content,
                                    onValueChange = { editContent.value = editContent.value.copy(content = it) },
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(10.dp)
                                            .onFocusChanged { isSmsTextFocused.value = it.isFocused },
                                )
                            } else {
                                // Read mode shows the saved smsInfo, while the preview on the
                                // right reads the working copy.
                                Text(
                                    text = smsInfo.content,
                                    modifier = Modifier.padding(10.dp),
                                )
                            }
                        }

                        // Below the text box: the link note with its info icon on the left and,
                        // for the default behaviour, the edit button on the right.
                        Row(
                            modifier = Modifier.padding(top = 10.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Weights .8 and .2 split this row between the link note and the edit
                            // button column.
                            Row(
                                modifier = Modifier.weight(.8f),
                                horizontalArrangement = Arrangement.spacedBy(5.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = stringResource(AR.strings.link_redirect_internal_page),
                                    color = Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontStyle = FontStyle.Italic,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light,
                                    letterSpacing = (-0.3).sp,
                                    lineHeight = 16.sp,
                                )
                                // Hover is tracked with pointer Enter and Exit events on the 14dp
                                // icon itself, so the tooltip shows only while the pointer is over
                                // the icon.
                                Icon(
                                    painter = svgResource("icons/moreinfo.svg"),
                                    contentDescription = "",
                                    modifier =
                                        Modifier
                                            .size(14.dp)
                                            .onPointerEvent(PointerEventType.Enter) { isLinkInfoHovered.value = true }
                                            .onPointerEvent(PointerEventType.Exit) { isLinkInfoHovered.value = false },
                                    tint = Color(0xFF999999),
                                )
                                // Composed only while hovered. The positional size, count,
                                // alignment, flag and offset arguments are passed straight to
                                // TooltipComposable, with an 11sp font.
                                if (isLinkInfoHovered.value) {
                                    TooltipComposable(
                                        stringResource(AR.strings.accessing_this_link_tooltip),
                                        137.dp,
                                        5,
                                        TextAlign.Center,
                                        true,
                                        DpOffset(380.dp, 0.dp),
                                        fontSize = 11.sp,
                                    )
                                }
                            }

                            // The edit button exists only for ReviewBehaviourType.DEFAULT. With
                            // any other behaviour type, nothing in this composable calls onEdit,
                            // so the SMS editor cannot be switched into edit mode from here.
                            if (behaviourType == ReviewBehaviourType.DEFAULT) {
                                Column(
                                    modifier = Modifier.weight(.2f),
                                    horizontalAlignment = Alignment.End,
                                ) {
                                    // Hidden while editing, where Cancel and Save take its place.
                                    if (!isEditMode) {
                                        TableButton(
                                            { onEdit() },
                                            stringResource(AR.strings.edit_message),
                                            Dp.Unspecified,
                                            36.dp,
                                            contentPadding = PaddingValues(16.dp, 4.dp),
                                            iconSide = IconSide.RIGHT,
                                            icon = "icons/pen-icon.svg",
                                            hoverIcon = "icons/pen-icon.svg",
                                            iconSize = 13.dp,
                                            iconSpacing = 5.dp,
                                            isPrimary = true,
                                            textStyle =
                                                TextStyle(
                                                    fontSize = 13.sp,
                                                    fontWeight = FontWeight.W500,
                                                    fontFamily = Roboto.regular,
                                                    lineHeight = 20.sp,
                                                ),
                                        )
                                    }
                                }
                            }
                        }

                        // Edit controls: placeholder hints on the left, with Cancel and Save on
                        // the right.
                        if (isEditMode) {
                            Row(
                                modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(20.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = stringResource(AR.strings.to_personalize_particular_fields),
                                        color = Color(0xFF434343),
                                        fontSize = 16.sp,
                                        fontFamily = Roboto.regular,
                                        lineHeight = 16.sp,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    // The two chips show placeholder tokens and get no click
                                    // handler. Of the two, only @StoreName is filled in the
                                    // preview, by replacePreviewInfo; @CustomerName stays as
                                    // typed.
                                    ChipComposable(
                                        "@CustomerName",
                                        Color(0xFF626FF5),
                                        Color(0xFF626FF5),
                                        Color(0xFFF8F8FF),
                                        Color(0xFFF8F8FF),
                                        Color.Transparent,
                                        Color.Transparent,
                                        shape = RoundedCornerShape(6.dp),
                                    )
                                    Spacer(Modifier.width(5.dp))
                                    ChipComposable(
                                        "@StoreName",
                                        Color(0xFF626FF5),
                                        Color(0xFF626FF5),
                                        Color(0xFFF8F8FF),
                                        Color(0xFFF8F8FF),
                                        Color.Transparent,
                                        Color.Transparent,
                                        shape = RoundedCornerShape(6.dp),
                                    )
                                }

                                // Weight .3 with end alignment keeps Cancel and Save together at
                                // the right, 20dp apart.
                                Row(
                                    modifier = Modifier.weight(.3f),
                                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    TableButton(
                                        {
                                            // Reset first: without it, the unsaved text would
                                            // remain in editContent and reappear in the preview
                                            // and in the next edit after onCancel leaves edit
                                            // mode.
                                            editContent.value = smsInfo
                                            onCancel()
                                        },
                                        stringResource(MR.strings.cancel),
                                        Dp.Unspecified,
                                        36.dp,
                                        contentPadding = PaddingValues(16.dp, 8.dp),
                                        textStyle =
                                            TextStyle(
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.W500,
                                                fontFamily = Roboto.regular,
                                                lineHeight = 20.sp,
                                            ),
                                    )
                                    // Enabled only when the text is not blank and its length plus
                                    // 90 is at most 180, that is, 90 characters or fewer. 90
                                    // characters give 180 and are allowed; 91 give 181 and are
                                    // not. Text that is empty or only whitespace also disables it.
                                    TableButton(
                                        { onSave(editContent.value) },
                                        stringResource(AR.strings.save_changes),
                                        Dp.Unspecified,
                                        36.dp,
                                        contentPadding = PaddingValues(16.dp, 8.dp),
                                        isPrimary = true,
                                        enabled =
                                            editContent.value.content.length + maxSmsCharacters <= maxAlertCharacters &&
                                                editContent.value.content.isNotBlank(),
                                        textStyle =
                                            TextStyle(
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.W500,
                                                fontFamily = Roboto.regular,
                                                textAlign = TextAlign.Center,
                                                lineHeight = 20.sp,
                                            ),
                                    )
                                }
                            }
                        }
                    }

                    // Gap between the editor and the preview, weighted together with the two
                    // columns around it.
                    Spacer(Modifier.weight(.05f))

                    // Preview column, about 36% of the row width through the .4 weight.
                    Column(modifier = Modifier.weight(.4f)) {
                        // Box stacks the title-and-image column and the text column. The second
                        // child is drawn over the image and is placed only by its fixed 60dp start
                        // and 160dp top padding. Changing the image's 418x270dp size means
                        // adjusting those offsets too.
                        Box {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                Text(
                                    text = stringResource(MR.strings.preview),
                                    color = Color(0xFF434343),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.12).sp,
                                )
                                // Drawn at a fixed 418x270dp and scaled to fill its width, aligned
                                // top start.
                                Image(
                                    painter = svgResource("images/iphone-front.png"),
                                    contentDescription = "preview-image",
                                    modifier = Modifier.width(418.dp).height(270.dp),
                                    alignment = Alignment.TopStart,
                                    contentScale = ContentScale.FillWidth,
                                )
                            }

                            // Overlay area of 310x130dp that holds the message preview and the
                            // link label.
                            Column(
                                modifier =
                                    Modifier
                                        .padding(start = 60.dp, top = 160.dp)
                                        .height(130.dp)
                                        .width(310.dp),
                            ) {
                                // Preview text from the working copy with @StoreName replaced. It
                                // is capped at four lines with an ellipsis so it stays inside the
                                // 130dp-high overlay.
                                Text(
                                    text = replacePreviewInfo(editContent.value.content, storeName),
                                    color = Color.Black,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 22.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 4,
                                )
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    text = "[Landing page link]",
                                    color = Color(0xFF626FF5),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light,
                                    lineHeight = 22.sp,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            } else {
                // Fixed 851x199dp area for the banner, regardless of the available width.
                Row(modifier = Modifier.height(199.dp).width(851.dp)) {
                    // SPECIAL banner with the description text. Its action calls onActivateSms,
                    // which smsReviewSection wires to navigateToAccountSettings.
                    SmsNotificationsDisabled(
                        SmsNotificationBanner.SPECIAL,
                        stringResource(AR.strings.sms_banner_description),
                        { onActivateSms() },
                    )
                }
            }
        }
    }
}

/**
 * Renders the delay section: a heading with a description, then a dropdown of DelayReviewRequests
 * entries, and a closing divider. delay may be null or any minute count; toDelayRequest chooses
 * the label shown for it. A chosen entry reaches onUpdateDelay as its minute count through
 * onDelaySelected, so this composable keeps no state of its own.
 */
@Composable
fun DelayForReviewRequests(delay: Int?, onUpdateDelay: (Int) -> Unit) {

    // Fixed 900dp-wide row with 25dp top padding: the icon at the left and the content column at
    // the right.
    Row (
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.width(900.dp).padding(top = 25.dp)
    ){
        Image(
            painter = svgResource("icons/clock-icon.svg"), "icon",
            modifier = Modifier.padding(start = 10.dp).height(22.dp),
            contentScale = ContentScale.FillHeight
        )
        // Heading block and dropdown, with 20dp between them.
        Column (
            verticalArrangement = Arrangement.spacedBy(20.dp),
            modifier = Modifier.fillMaxWidth()
        ){
            Row (
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth().padding(end = 20.dp)
            ) {
                Column (
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ){
                    // Section title in the same font, size and color as the SMS and email section
                    // titles.
                    Text(text = stringResource(AR.strings.set_delay_for_review_request), color = Color(
                        0xFF434343
                    ), fontSize = 20.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.medium, letterSpacing = (-0.1).sp, lineHeight = 16.sp)
                    Text(text = stringResource(AR.strings.set_delay_for_review_request_description), color = Color(
                        0xFF434343
                    ), fontSize = 18.sp, fontWeight = FontWeight.W400, fontFamily = Roboto.regular, letterSpacing = (-0.2).sp, lineHeight = 19.sp)
                }
            }
            // The label is the enum name from toString, e.g. "THIRTY"; delayTimeLambda shows it and
            // DelayOption marks the option equal to delay; a choice reports its minutes
            // through onDelaySelected.
            AcDropDownList(
                delay.toDelayRequest().toString(),
                "Delay time",
                50.dp,
                459.dp,
                0.dp,
                RoundedCornerShape(47.dp),
                DelayReviewRequests.entries,
                maxWidth = 240.dp,
                menuWidth = 400.dp,
                borderWidth = 1.dp,
                borderColor = Color(0xFFE0E0E0),
                selectedContent = ComposableSingletonsEmailSmsReviewComposable.delayTimeLambda,
                optionItems = { value, text -> DelayOption(delay, value, text) },
                onCallback = {
                    onDelaySelected(onUpdateDelay, it)
                })
            // 10dp gap, then a 1dp full-width divider that closes the section.
            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(paddingValues = PaddingValues(0.dp), thickness = 1.dp, color = Color(
                0xFFE0E0E0
            ))
        }
    }

}

/**
 * Follows the SMS editor's pattern for seven text fields of ReviewEmailConfig: subject, preview,
 * title, content (labelled subtitle), negative and positive button texts, and signature. Every
 * field is bound to the local copy editEmailInfo and switches between editable and readOnly with
 * isEditMode. Subject and preview are cut at 150 characters while typing, while the button texts
 * only show a counter against 20. storeName, storeAddress and storeEmail feed the preview only.
 */
@Composable
fun EmailReviewComposable(
    emailInfo: ReviewEmailConfig,
    behaviourType: ReviewBehaviourType,
    isEditMode: Boolean,
    storeName: String,
    storeAddress: String,
    storeEmail: String,
    onEdit: () -> Unit,
    onSave: (ReviewEmailConfig) -> Unit,
    onCancel: () -> Unit
) {
    // Working copy seeded from emailInfo on first composition. remember has no key, so a new
    // emailInfo from the caller does not replace it until Cancel copies it in. Every field shows
    // this copy, whether readOnly or not, and Save passes it to onSave.
    val editEmailInfo = remember { mutableStateOf(emailInfo) }
    // One focus flag per field. Each is written by its own field's onFocusChanged and read only by
    // that field's Surface border.
    val subjectFocus = remember { mutableStateOf(false) }
    val previewFocus = remember { mutableStateOf(false) }
    val titleFocus = remember { mutableStateOf(false) }
    val subtitleFocus = remember { mutableStateOf(false) }
    val negativeFocus = remember { mutableStateOf(false) }
    val positiveFocus = remember { mutableStateOf(false) }
    val signatureFocus = remember { mutableStateOf(false) }
    // Subject and preview input is truncated at 150 characters. buttonMaxLength only drives the
    // counters of the two button-text fields.
    val subjectMaxLength = 150
    val previewMaxLength = 150
    val buttonMaxLength = 20

    // 15dp top and 30dp bottom padding around the whole email card.
    Row(
        modifier = Modifier
            .padding(top = 15.dp, bottom = 30.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Image(
            painter = svgResource("icons/email-icon.svg"),
            contentDescription = "icon",
            modifier = Modifier.padding(start = 10.dp).height(22.dp),
            contentScale = ContentScale.FillHeight
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(25.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(
                        text = stringResource(AR.strings.email_review_notification),
                        color = Color(0xFF434343),
                        fontFamily = Roboto.medium,
                        fontWeight = FontWeight.W500,
                        fontSize = 20.sp,
                        lineHeight = 16.sp,
                        letterSpacing = (-0.1).sp
                    )
                    Text(
                        text = stringResource(AR.strings.personalize_email),
                        color = Color(0xFF434343),
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W400,
                        fontSize = 18.sp,
                        lineHeight = 19.sp,
                        letterSpacing = (-0.2).sp
                    )

                }
                // Selected and not-selected colors are the same, so the chip looks identical in
                // either state; no selection or click is passed.
                ChipComposable(
                    text = stringResource(AR.strings.on_by_default),
                    contentColorSelected = Color.White,
                    contentColorNotSelected = Color.White,
                    backgroundColorSelected = Color(0xFF626FF5),
                    backgroundColorNotSelected = Color(0xFF626FF5),
                    borderColorSelected = Color.Transparent,
                    borderColorNotSelected = Color.Transparent
                )
            }

            // Form column on the left and preview column on the right, split by the weights on the
            // form, spacer and preview columns.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    modifier = Modifier.weight(.65f),
                    verticalArrangement = Arrangement.spacedBy(25.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The appended asterisk marks a field that must not be blank for Save
                            // to be enabled, as do the other labels with one.
                            Text(
                                text = stringResource(AR.strings.email_subject) +"*",
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular,
                                fontSize = 16.sp,
                                letterSpacing = (-0.1).sp
                            )

                            if (isEditMode) {
                                // Character counter; the current length turns red once over the limit
                                Text(
                                    text = buildAnnotatedString {
                                        withStyle(
                                            SpanStyle(
                                                color = if (editEmailInfo.value.subject.length > subjectMaxLength) Color(
                                                    0xFFFB0808
                                                ) else Color(0xFF777777)
                                            )
                                        ) {
                                            append(editEmailInfo.value.subject.length.toString())
                                        }
                                        withStyle(SpanStyle(color = Color(0xFF777777))) {
                                            append("/" + subjectMaxLength)
                                        }
                                    },
                                    color = if (editEmailInfo.value.subject.length > subjectMaxLength) Color(
                                        0xFFFB0808
                                    ) else Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontStyle = FontStyle.Normal,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp,
                                    lineHeight = 16.sp,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }


                        // Border precedence: the focus border when focused, otherwise a light 1dp
                        // border in edit mode, and none in read mode. The same pattern repeats for
                        // every field below.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (subjectFocus.value) {
                                BorderStroke(1.dp, Color(0xFF626FF5))
                            } else if (isEditMode) {
                                BorderStroke(1.dp, Color(0xFFE0E0E0))
                            } else {
                                null
                            }
                        ) {
                            // readOnly is used instead of swapping to a Text, which keeps the
                            // layout identical in both modes. A readOnly field can still take
                            // focus, so the focus border can also appear in read mode.
                            BasicTextField(
                                value = editEmailInfo.value.subject,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    if(it.length <= subjectMaxLength) {
                                        editEmailInfo.value = editEmailInfo.value.copy(subject = it)
                                    }
                                    else{
                                        // Input past the limit keeps only the first 150
                                        // characters. For a 160-character value, length - (length
                                        // - 150) is 150, so substring(0, 150) is stored and the
                                        // counter stays at 150.
                                        editEmailInfo.value = editEmailInfo.value.copy(subject = it.substring(0,it.length-(it.length-subjectMaxLength)))
                                    }
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        subjectFocus.value = it.isFocused
                                    },
                                textStyle = TextStyle(
                                    color = if (isEditMode) Color(0xFF0F172A) else Color(
                                        0xFF64748B
                                    ),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp
                                ),
                                cursorBrush = SolidColor(Color(0xFF4A99E9))
                            )
                        }
                    }

                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Label for the preview-text field; its counter below uses
                            // previewMaxLength.
                            Text(
                                text = stringResource(AR.strings.preview_text)+ "*",
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular,
                                fontSize = 16.sp,
                                letterSpacing = (-0.1).sp
                            )
                            if (isEditMode) {
                                Text(
                                    text = buildAnnotatedString {
                                        withStyle(
                                            SpanStyle(
                                                color = if (editEmailInfo.value.preview.length > previewMaxLength) Color(
                                                    0xFFFB0808
                                                ) else Color(0xFF777777)
                                            )
                                        ) {
                                            append(editEmailInfo.value.preview.length.toString())
                                        }
                                        withStyle(SpanStyle(color = Color(0xFF777777))) {
                                            append("/" + previewMaxLength)
                                        }
                                    },
                                    color = if (editEmailInfo.value.preview.length > previewMaxLength) Color(
                                        0xFFFB0808
                                    ) else Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontStyle = FontStyle.Normal,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp,
                                    lineHeight = 16.sp,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        // Same border precedence as the subject field.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (previewFocus.value) {
                                BorderStroke(1.dp, Color(0xFF626FF5))
                            } else if (isEditMode) {
                                BorderStroke(1.dp, Color(0xFFE0E0E0))
                            } else {
                                null
                            }
                        ) {
                            BasicTextField(
                                value = editEmailInfo.value.preview,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    if(it.length <= previewMaxLength) {
                                        editEmailInfo.value = editEmailInfo.value.copy(preview = it)
                                    }
                                    else{
                                        // Same cut as the subject: a 170-character paste is stored
                                        // as its first 150 characters.
                                        editEmailInfo.value = editEmailInfo.value.copy(preview = it.substring(0,it.length-(it.length-previewMaxLength)))
                                    }
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        previewFocus.value = it.isFocused
                                    },
                                textStyle = TextStyle(
                                    color = if (isEditMode) Color(0xFF0F172A) else Color(
                                        0xFF64748B
                                    ),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp
                                ),
                                cursorBrush = SolidColor(Color(0xFF4A99E9))
                            )
                        }
                    }
                    // Divider between the subject and preview group and the body fields.
                    HorizontalDivider(
                        PaddingValues(0.dp), thickness = 1.dp,
                        color = Color(0xFFE0E0E0)
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // No counter for the title, because no limit applies to it.
                        Text(
                            modifier = Modifier.padding(bottom = 10.dp),
                            text = stringResource(AR.strings.title)+ "*",
                            color = Color(0xFF434343),
                            fontFamily = Roboto.regular,
                            fontSize = 16.sp,
                            letterSpacing = (-0.1).sp
                        )
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (titleFocus.value) {
                                BorderStroke(1.dp, Color(0xFF626FF5))
                            } else if (isEditMode) {
                                BorderStroke(1.dp, Color(0xFFE0E0E0))
                            } else {
                                null
                            }
                        ) {
                            // Every keystroke is stored in title regardless of length.
                            BasicTextField(
                                value = editEmailInfo.value.title,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    editEmailInfo.value = editEmailInfo.value.copy(title = it)
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        titleFocus.value = it.isFocused
                                    },
                                textStyle = TextStyle(
                                    color = if (isEditMode) Color(0xFF0F172A) else Color(
                                        0xFF64748B
                                    ),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp
                                ),
                                cursorBrush = SolidColor(Color(0xFF4A99E9))
                            )
                        }
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text(
                            modifier = Modifier.padding(bottom = 10.dp),
                            text = stringResource(AR.strings.subtitle)+ "*",
                            color = Color(0xFF434343),
                            fontFamily = Roboto.regular,
                            fontSize = 16.sp,
                            letterSpacing = (-0.1).sp
                        )
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (subtitleFocus.value) {
                                BorderStroke(1.dp, Color(0xFF626FF5))
                            } else if (isEditMode) {
                                BorderStroke(1.dp, Color(0xFFE0E0E0))
                            } else {
                                null
                            }
                        ) {
                            // This field is labelled subtitle but reads and writes the config's
                            // content property.
                            BasicTextField(
                                value = editEmailInfo.value.content,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    editEmailInfo.value = editEmailInfo.value.copy(content = it)
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        subtitleFocus.value = it.isFocused
                                    },
                                textStyle = TextStyle(
                                    color = if (isEditMode) Color(0xFF0F172A) else Color(
                                        0xFF64748B
                                    ),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp
                                ),
                                cursorBrush = SolidColor(Color(0xFF4A99E9))
                            )
                        }
                    }

                    // Negative and positive button texts side by side: .475, .05 and .475 split
                    // the row into about 47.5% each with a 5% gap.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier.weight(.475f),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // maxLines 1 with an ellipsis keeps a long localized label from
                                // pushing the counter out of the row.
                                Text(
                                   text = stringResource(AR.strings.negative_review_button_text)+ "*",
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = Color(0xFF434343),
                                    fontFamily = Roboto.regular,
                                    fontSize = 16.sp,
                                    letterSpacing = (-0.1).sp
                                )
                                // Counter against buttonMaxLength, shown only while editing.
                                if (isEditMode) {
                                    Text(
                                        text = buildAnnotatedString {
                                            withStyle(
                                                SpanStyle(
                                                    color = if (editEmailInfo.value.negativeText.length > buttonMaxLength) Color(
                                                        0xFFFB0808
                                                    ) else Color(0xFF777777)
                                                )
                                            ) {
                                                append(editEmailInfo.value.negativeText.length.toString())
                                            }
                                            withStyle(SpanStyle(color = Color(0xFF777777))) {
                                                append("/" + buttonMaxLength)
                                            }
                                        },
                                        color = if (editEmailInfo.value.negativeText.length > buttonMaxLength) Color(
                                            0xFFFB0808
                                        ) else Color(0xFF777777),
                                        fontSize = 14.sp,
                                        fontStyle = FontStyle.Normal,
                                        fontWeight = FontWeight.W500,
                                        fontFamily = Roboto.regular,
                                        letterSpacing = (-0.1).sp,
                                        lineHeight = 16.sp,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                                border = if (negativeFocus.value) {
                                    BorderStroke(1.dp, Color(0xFF626FF5))
                                } else if (isEditMode) {
                                    BorderStroke(1.dp, Color(0xFFE0E0E0))
                                } else {
                                    null
                                }
                            ) {
                                // Unlike subject and preview, no truncation is applied: text past
                                // 20 characters is stored and only the counter's color changes.
                                // The Save check tests blankness, not length.
                                BasicTextField(
                                    value = editEmailInfo.value.negativeText,
                                    readOnly = !isEditMode,
                                    onValueChange = {
                                        editEmailInfo.value =
                                            editEmailInfo.value.copy( negativeText = it)
                                    },
                                    modifier = Modifier
                                        .padding(10.dp)
                                        .fillMaxWidth()
                                        .onFocusChanged {
                                            negativeFocus.value = it.isFocused
                                        },
                                    textStyle = TextStyle(
                                        color = if (isEditMode) Color(0xFF0F172A) else Color(
                                            0xFF64748B
                                        ),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.W400,
                                        fontFamily = Roboto.regular,
                                        letterSpacing = (-0.1).sp
                                    ),
                                    cursorBrush = SolidColor(Color(0xFF4A99E9))
                                )
                            }
                            Text(
                                text = stringResource(AR.strings.bad_review_legend)+ "*",
                                color = Color(0xFF777777),
                                fontFamily = Roboto.regular,
                                fontStyle = FontStyle.Italic,
                                fontSize = 14.sp,
                                lineHeight = 16.sp
                            )
                        }
                        Spacer(modifier = Modifier.weight(0.05f))
                        // Right half of the button row, mirroring the negative column.
                        Column(
                            modifier = Modifier.weight(.475f),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = stringResource(AR.strings.positive_review_button_text)+ "*",
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = Color(0xFF434343),
                                    fontFamily = Roboto.regular,
                                    fontSize = 16.sp,
                                    letterSpacing = (-0.1).sp
                                )
                                if (isEditMode) {
                                    Text(
                                        text = buildAnnotatedString {
                                            withStyle(
                                                SpanStyle(
                                                    color = if (editEmailInfo.value.positiveText.length > buttonMaxLength) Color(
                                                        0xFFFB0808
                                                    ) else Color(0xFF777777)
                                                )
                                            ) {
                                                append(editEmailInfo.value.positiveText.length.toString())
                                            }
                                            withStyle(SpanStyle(color = Color(0xFF777777))) {
                                                append("/" + buttonMaxLength)
                                            }
                                        },
                                        color = if (editEmailInfo.value.positiveText.length > buttonMaxLength) Color(
                                            0xFFFB0808
                                        ) else Color(0xFF777777),
                                        fontSize = 14.sp,
                                        fontStyle = FontStyle.Normal,
                                        fontWeight = FontWeight.W500,
                                        fontFamily = Roboto.regular,
                                        letterSpacing = (-0.1).sp,
                                        lineHeight = 16.sp,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                                border = if (positiveFocus.value) {
                                    BorderStroke(1.dp, Color(0xFF626FF5))
                                } else if (isEditMode) {
                                    BorderStroke(1.dp, Color(0xFFE0E0E0))
                                } else {
                                    null
                                }
                            ) {
                                // Same handling as the negative field: stored as typed, with only
                                // the counter reacting to length.
                                BasicTextField(
                                    value = editEmailInfo.value.positiveText,
                                    readOnly = !isEditMode,
                                    onValueChange = {
                                        editEmailInfo.value =
                                            editEmailInfo.value.copy(positiveText = it)
                                    },
                                    modifier = Modifier
                                        .padding(10.dp)
                                        .fillMaxWidth()
                                        .onFocusChanged {
                                            positiveFocus.value = it.isFocused
                                        },
                                    textStyle = TextStyle(
                                        color = if (isEditMode) Color(0xFF0F172A) else Color(
                                            0xFF64748B
                                        ),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.W400,
                                        fontFamily = Roboto.regular,
                                        letterSpacing = (-0.1).sp
                                    ),
                                    cursorBrush = SolidColor(Color(0xFF4A99E9))
                                )
                            }
                            Text(
                                text = stringResource(AR.strings.good_review_legend)+ "*",
                                color = Color(0xFF777777),
                                fontFamily = Roboto.regular,
                                fontStyle = FontStyle.Italic,
                                fontSize = 14.sp,
                                lineHeight = 16.sp
                            )

                        }
                    }
                    // Signature field, also stored without a length check.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text(
                            modifier = Modifier.padding(bottom = 10.dp),
                            text = stringResource(AR.strings.email_signature)+ "*",
                            color = Color(0xFF434343),
                            fontFamily = Roboto.regular,
                            fontSize = 16.sp,
                            letterSpacing = (-0.1).sp
                        )
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (signatureFocus.value) {
                                BorderStroke(1.dp, Color(0xFF626FF5))
                            } else if (isEditMode) {
                                BorderStroke(1.dp, Color(0xFFE0E0E0))
                            } else {
                                null
                            }
                        ) {
                            BasicTextField(
                                value = editEmailInfo.value.signatureText,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    editEmailInfo.value = editEmailInfo.value.copy(signatureText = it)
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        signatureFocus.value = it.isFocused
                                    },
                                textStyle = TextStyle(
                                    color = if (isEditMode) Color(0xFF0F172A) else Color(
                                        0xFF64748B
                                    ),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.1).sp
                                ),
                                cursorBrush = SolidColor(Color(0xFF4A99E9))
                            )
                        }
                    }

                    // Edit controls appear only for DEFAULT. For other behaviour types the form
                    // has no edit button, so it stays read-only from this composable.
                    if (behaviourType == ReviewBehaviourType.DEFAULT) {
                        if (isEditMode) {
                            // Edit mode: placeholder hints on the left, Cancel and Save on the
                            // right.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(
                                    20.dp,
                                ),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = stringResource(AR.strings.to_personalize_particular_fields),
                                        color = Color(0xFF434343),
                                        fontFamily = Roboto.regular,
                                        fontSize = 16.sp,
                                        lineHeight = 16.sp
                                    )
                                    Spacer(modifier = Modifier.width(10.dp))
                                    // Same placeholder chips as the SMS editor, shown without a
                                    // click handler.
                                    ChipComposable(
                                        text = "@CustomerName",
                                        contentColorSelected = Color(0xFF626FF5),
                                        contentColorNotSelected = Color(0xFF626FF5),
                                        backgroundColorSelected = Color(0xFFF8F8FF),
                                        backgroundColorNotSelected = Color(0xFFF8F8FF),
                                        borderColorSelected = Color.Transparent,
                                        borderColorNotSelected = Color.Transparent,
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                    Spacer(modifier = Modifier.width(5.dp))
                                    ChipComposable(
                                        text = "@StoreName",
                                        contentColorSelected = Color(0xFF626FF5),
                                        contentColorNotSelected = Color(0xFF626FF5),
                                        backgroundColorSelected = Color(0xFFF8F8FF),
                                        backgroundColorNotSelected = Color(0xFFF8F8FF),
                                        borderColorSelected = Color.Transparent,
                                        borderColorNotSelected = Color.Transparent,
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                }

                                Row(
                                    modifier = Modifier.weight(.30f),
                                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Keyed on emailInfo and onCancel, so the remembered lambda
                                    // resets the copy to the current saved config rather than one
                                    // captured earlier. The reset runs before onCancel, so the
                                    // copy already holds the saved values when edit mode ends.
                                    TableButton(
                                        onClick = remember(emailInfo, onCancel) {
                                            {
                                                editEmailInfo.value = emailInfo
                                                onCancel()
                                            }
                                        },
                                        width = Dp.Unspecified,
                                        height = 36.dp,
                                        text = stringResource(MR.strings.cancel),
                                        textStyle = TextStyle(
                                            fontFamily = Roboto.regular,
                                            fontWeight = FontWeight.W500,
                                            fontSize = 12.sp,
                                            lineHeight = 20.sp
                                        ),
                                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                                    )
                                    // Keyed only on onSave. The lambda reads editEmailInfo.value
                                    // at click time, and editEmailInfo is the same remembered
                                    // State for this composable's lifetime, so the latest edits
                                    // are what get sent.
                                    TableButton(
                                        onClick = remember(onSave) { { onSave(editEmailInfo.value) } },
                                        text = stringResource(AR.strings.save_changes),
                                        width = Dp.Unspecified,
                                        height = 36.dp,
                                        textStyle = TextStyle(
                                            fontFamily = Roboto.regular,
                                            fontWeight = FontWeight.W500,
                                            fontSize = 12.sp,
                                            lineHeight = 20.sp,
                                            textAlign = TextAlign.Center
                                        ),
                                        // Saving is only allowed once every field has content
                                        enabled = (!editEmailInfo.value.subject.isBlank()
                                                && !editEmailInfo.value.preview.isBlank()
                                                && !editEmailInfo.value.title.isBlank()
                                                && !editEmailInfo.value.content.isBlank()
                                                && !editEmailInfo.value.negativeText.isBlank()
                                                && !editEmailInfo.value.positiveText.isBlank()
                                                && !editEmailInfo.value.signatureText.isBlank()),
                                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                                    )
                                }

                            }
                        } else {
                            // Read mode: a single right-aligned edit button whose onEdit the
                            // caller turns into EMAIL edit mode.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 20.dp),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.Top
                            ) {
                                TableButton(
                                    onClick = remember(onEdit) { { onEdit() } },
                                    text = stringResource(AR.strings.edit_message),
                                    width = Dp.Unspecified,
                                    height = 36.dp,
                                    iconSide = IconSide.RIGHT,
                                    icon = "icons/pen-icon.svg",
                                    hoverIcon = "icons/pen-icon.svg",
                                    iconSize = 13.dp,
                                    iconSpacing = 5.dp,
                                    textStyle = TextStyle(
                                        fontFamily = Roboto.regular,
                                        fontWeight = FontWeight.W500,
                                        fontSize = 13.sp,
                                        lineHeight = 20.sp
                                    ),
                                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(.05f))
                // Preview column. Alongside the form's .65 and the spacer's .05, this .40 weight
                // gives it 0.40/1.10, about 36% of the row, less 20dp end padding.
                Column(
                    modifier = Modifier.weight(.40f).padding(end = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(MR.strings.preview),
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W400,
                                fontSize = 18.sp,
                                letterSpacing = (-0.12).sp
                            )

                            // Reserves at least 416x512dp, so the preview keeps that size even
                            // when its content is smaller.
                            Row(
                                modifier = Modifier.defaultMinSize(minWidth = 416.dp, minHeight = 512.dp)
                            ) {
                                // CPR shows a fixed image. Every other behaviour type gets a
                                // bordered surface built from the working copy.
                                if(behaviourType==ReviewBehaviourType.CPR) {
                                    Image(
                                        painter = svgResource("images/preview-email-cpr.png"),
                                        contentDescription = "preview-cpr-image",
                                        modifier = Modifier.height(529.dp).width(416.dp),
                                        contentScale = ContentScale.FillHeight
                                    )
                                }else{
                                    Surface(
                                        modifier = Modifier.fillMaxSize(),
                                        shape = RoundedCornerShape(13.dp),
                                        border = BorderStroke(1.dp,Color(0xFFE0E0E0))
                                    ){
                                        // Receives editEmailInfo, the working copy, instead of
                                        // emailInfo, together with the store name, address and
                                        // email.
                                        emailReviewComposableContent(storeName = storeName, editEmailInfo = editEmailInfo, storeAddress = storeAddress, storeEmail = storeEmail)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}

fun replacePreviewInfo(text: String, storeName: String) =
    text.replace("@StoreName".toRegex(RegexOption.IGNORE_CASE), storeName)

// Unknown or missing delays fall back to thirty minutes.
fun Int?.toDelayRequest() = when (this) {
    // Maps the stored minute counts to dropdown entries: 45 becomes FORTY_FIVE and 180 becomes
    // ONE_HUNDRED_EIGHTY_MINUTES, while null or a count with no case, such as 50, goes to the else
    // branch.
    30 -> DelayReviewRequests.THIRTY
    45 -> DelayReviewRequests.FORTY_FIVE
    60 -> DelayReviewRequests.SIXTY
    90 -> DelayReviewRequests.NINETY
    120 -> DelayReviewRequests.ONE_HUNDRED_TWENTY_MINUTES
    180 -> DelayReviewRequests.ONE_HUNDRED_EIGHTY_MINUTES
    else -> DelayReviewRequests.THIRTY
}

/**
 * Reading value inside a composable records the read, so the calling section recomposes when the
 * collected state changes.
 */
private fun screenState(state: State<NotificationDashboardScreenModel.State>) =
    state.value

/**
 * The only writer of editionMode in this file: each edit, save and cancel path of both sections
 * goes through it. The write recomposes both editors, because each compares the value with its own
 * mode.
 */
private fun setEditionMode(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    mode: ReviewNotificationEditMode?
) {
    editionMode.value = mode
}

/**
 * Delay card content. It reads the configured delay, which is null when reviewConfigNotifications
 * is null, and sends a chosen value to the model's handleDelayConfig.
 */
@Composable
private fun delayReviewSection(
    screenModel: NotificationDashboardScreenModel,
    state: State<NotificationDashboardScreenModel.State>
) {
    // A null delay still renders, because toDelayRequest falls back for the label. The callback
    // passes the chosen minutes through to the model unchanged.
    DelayForReviewRequests(
        delay = screenState(state).reviewConfigNotifications?.delayReviewRequestTime,
        onUpdateDelay = { screenModel.handleDelayConfig(it) }
    )
}

/**
 * SMS card content. Save hands the edited config to onReviewSmsChange and then leaves edit mode.
 * Cancel only leaves edit mode, since the SMS composable has already reset its copy.
 */
@Composable
private fun smsReviewSection(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    screenModel: NotificationDashboardScreenModel,
    behaviourType: ReviewBehaviourType,
    navigateToAccountSettings: () -> Unit,
    state: State<NotificationDashboardScreenModel.State>
) {
    // Requires reviewConfigNotifications and its smsConfig to be non-null; the !! operators throw
    // a NullPointerException otherwise.
    val smsReviewConfig = screenState(state).reviewConfigNotifications!!.smsConfig!!
    // The switch position comes from the config's allowSms. isSmsEnabled is true when either the
    // store's notification flag or the organization's allowSms is set; when both are false, the
    // banner replaces the editor. The status toggle is routed to SmsConfigHandler, built with the
    // screen model.
    SmsReviewComposable(
        enabled = screenState(state).reviewConfigNotifications!!.allowSms,
        smsInfo = smsReviewConfig,
        isEditMode = editionMode.value == ReviewNotificationEditMode.SMS,
        storeName = screenState(state).store.name,
        onEdit = { setEditionMode(editionMode, ReviewNotificationEditMode.SMS) },
        onSave = {
            screenModel.onReviewSmsChange(it)
            setEditionMode(editionMode, null)
        },
        onCancel = { setEditionMode(editionMode, null) },
        onChangeStatus = SmsConfigHandler(screenModel),
        behaviourType = behaviourType,
        isSmsEnabled = screenState(state).store.enabledTwilioNotifications
                || screenState(state).organization.allowSms,
        onActivateSms = navigateToAccountSettings
    )
}

/**
 * Email card content. Like the SMS section, it requires reviewConfigNotifications and its
 * emailConfig to be non-null, because of the !! operators, and it supplies the store name, address
 * and email for the preview.
 */
@Composable
private fun emailReviewSection(
    editionMode: MutableState<ReviewNotificationEditMode?>,
    behaviourType: ReviewBehaviourType,
    screenModel: NotificationDashboardScreenModel,
    state: State<NotificationDashboardScreenModel.State>
) {
    EmailReviewComposable(
        emailInfo = screenState(state).reviewConfigNotifications!!.emailConfig!!,
        behaviourType = behaviourType,
        isEditMode = editionMode.value == ReviewNotificationEditMode.EMAIL,
        storeName = screenState(state).store.name,
        storeAddress = screenState(state).store.address,
        storeEmail = screenState(state).store.email,
        onEdit = { setEditionMode(editionMode, ReviewNotificationEditMode.EMAIL) },
        onSave = { onReviewEmailSelected(screenModel, editionMode, it) },
        onCancel = { setEditionMode(editionMode, null) }
    )
}

/**
 * Save path for the email editor. The model receives the config before edit mode is cleared, so
 * the editor returns to read mode only after the change has been handed over.
 */
private fun onReviewEmailSelected(
    screenModel: NotificationDashboardScreenModel,
    editionMode: MutableState<ReviewNotificationEditMode?>,
    config: ReviewEmailConfig
) {
    screenModel.onReviewEmailChange(config)
    setEditionMode(
        editionMode = editionMode, mode = null
    )
}

// SMS review body: an editable text area in edit mode, otherwise the read-only
// content, followed by the landing page link placeholder.
@Composable
private fun smsReviewComposable(
    isEditMode: Boolean,
    smsInfoEdit: MutableState<ReviewSmsConfig>,
    maxLength: Int,
    linkLength: Int,
    smsInfo: ReviewSmsConfig,
    isFocused: MutableState<Boolean>
) {
    // Fixed 160dp-high block: the input or the saved text, a 20dp gap, then the bracketed link
    // label.
    Column(
        modifier = Modifier
            .height(160.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (isEditMode) {
            // maxLength is the total minus the link's share; with the SMS editor's 180 and 90 it
            // would be 90. Edits go into smsInfoEdit, the caller's working copy, and focus changes
            // go into isFocused.
            TextAreaWithScrollbar(
                value = smsInfoEdit.value.content,
                modifier = Modifier.fillMaxHeight(),
                textStyle = TextStyle(
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.2).sp,
                    lineHeight = 21.sp
                ),
                maxLength = maxLength - linkLength,
                showSuffix = true,
                suffixHeight = 46.dp,
                backgroundColor = Color(0xFFFFFFFF),
                onFocusChanged = { isFocused.value = it.isFocused },
                onValueChange = { smsInfoEdit.value = smsInfoEdit.value.copy(content = it) }
            )
        } else {
            // Read mode shows the saved smsInfo, not the working copy.
            Text(
                text = smsInfo.content,
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // The label is built from the localized landing_page_link string wrapped in square
        // brackets.
        Text(
            text = "[" + stringResource(AR.strings.landing_page_link) + "]",
            color = Color(0xFF626FF5),
            fontSize = 16.sp,
            fontFamily = Roboto.light,
            letterSpacing = (-0.2).sp,
            lineHeight = 21.sp
        )
    }
}

/**
 * Takes the State holder instead of a value, so the write reaches the caller's remembered working
 * copy.
 */
private fun updateSmsMessage(
    smsInfoEdit: MutableState<ReviewSmsConfig>,
    content: String
) {
    // Replaces the whole value rather than mutating it, so the state write is observed; only
    // content changes, other fields carry over.
    smsInfoEdit.value = smsInfoEdit.value.copy(content = content)
}

/**
 * Sets the hover flag to true; onTooltipExit is its counterpart and sets it back to false. A
 * tooltip gated on this flag shows between the two calls.
 */
private fun onTooltipEnter(
    tooltipFocused: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    tooltipFocused.value = true
}

private fun onTooltipExit(
    tooltipFocused: MutableState<Boolean>,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    tooltipFocused.value = false
}

// One selectable delay entry; highlighted while the pointer hovers over it.
@Composable
private fun DelayOption(
    delay: Int?,
    option: DelayReviewRequests,
    text: String
) {
    // Local to each option, so hovering one entry highlights only that entry. The flag resets when
    // the menu item leaves composition.
    var hovered by remember { mutableStateOf(false) }
    // The hand cursor and the pointer Enter and Exit handlers make the whole padded row the hover
    // target. The background switches on the hovered flag.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) {
                hovered = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                hovered = false
            }
            .background(if (hovered) Color(0xffcbcff7).copy(alpha = 0.5f) else Color.White)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The label is the entry's minute count followed by the localized unit string.
        Text(
            text = "${option.minutes} ${stringResource(AR.strings.minutes)}",
            color = if (delay != null && option.minutes == delay) {
                Color(0xff626ff5)
            } else {
                Color(0xff434343)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.medium,
            lineHeight = 18.sp,
        )
    }
}

/**
 * Converts the chosen entry to its minute count before calling back, so the model works in plain
 * minutes, the same unit toDelayRequest maps from.
 */
private fun onDelaySelected(
    onUpdateDelay: (delay: Int) -> Unit,
    option: DelayReviewRequests
) {
    onUpdateDelay(option.minutes)
}

// Row holding the editable email subject field; its handlers keep the subject
// state and the focus state in step with the field.

@Composable
private fun EmailSubjectField(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    subjectFocused: MutableState<Boolean>
) {
    // 51dp-high row with 20dp by 10dp padding; the field fills it.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // No 150-character cut is applied here, unlike the subject field in EmailReviewComposable.
        // Each edit replaces editEmailInfo.value with a copy that changes only the subject.
        CustomTextField(
            value = editEmailInfo.value.subject,
            readOnly = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontSize = 16.sp,
                lineHeight = 21.sp,
                letterSpacing = -0.2.sp,
            ),
            modifier = Modifier.fillMaxSize(),
            cursorColor = Color(0xFF434343),
            onFocusChanged = remember { { focusState -> subjectFocused.value = focusState.isFocused } },
            onValueChange = remember { { changeText ->
                editEmailInfo.value =
                    editEmailInfo.value.copy(subject = changeText)
            } },
        )
    }
}

// Builds the title input row, which shows the title of the review e-mail
// and reports focus changes and edits back to the state it is given.

@Composable
private fun TitleField(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    titleFocused: MutableState<Boolean>
) {
    // Same 51dp layout as the subject row, with the title field filling it.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The callbacks are remembered without keys, so they keep writing to the state objects
        // passed on first composition. Each edit assigns a new copy to value instead of changing
        // the old one. The field takes input only while isEditMode is true.
        CustomTextField(value = editEmailInfo.value.title,
            modifier = Modifier.fillMaxSize(),
            onFocusChanged = remember {{ focusState ->
                titleFocused.value = focusState.isFocused
            }},
            onValueChange = remember {{ title ->
                editEmailInfo.value = editEmailInfo.value.copy(title = title)
            }},
            readOnly = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            cursorColor = Color(0xFF434343)
        )
    }
}

// Row holding the editable email content text area.
// Focus changes update the subtitle focus state while editing; text changes are copied into the edited config.
@Composable
private fun EmailContentRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    subtitleFocused: MutableState<Boolean>
) {
    // 93dp-high row, taller than the single-line rows, for a multi-line area capped at 1000
    // characters by maxLength.
    Row(Modifier.height(93.dp).fillMaxWidth().padding(20.dp, 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Focus is recorded only while isEditMode is true, and remember is keyed on isEditMode so
        // the lambda sees the current mode. The value lambda has no key and keeps writing to the
        // editEmailInfo given on first composition.
        TextAreaWithScrollbar(editEmailInfo.value.content, Modifier.fillMaxSize(),
            textStyle = TextStyle(color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular, letterSpacing = -0.2.sp, lineHeight = 21.sp),
            maxLength = 1000, readOnly = !isEditMode, height = Dp.Unspecified, backgroundColor = if(isEditMode) Color.White else Color(0xFFFAF8F8),
            onFocusChanged = remember(
                isEditMode
            ) {
                { focusState: FocusState ->
                    if (isEditMode) subtitleFocused.value = focusState.isFocused
                }
            }, onValueChange = remember {
                { newValue: String ->
                    editEmailInfo.value = editEmailInfo.value.copy(content = newValue)
                }
            })
    }
}

// Negative-text row of the email review form: a text field whose focus and
// value are kept in the edit state.
@Composable
private fun EmailNegativeText(editEmailInfo:MutableState<ReviewEmailConfig>,isEditMode:Boolean,negativeFocused:MutableState<Boolean>
) {
    // Same 51dp layout as the other single-line rows.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // These lambdas are not remembered and are recreated on each composition, so they always
        // target the state objects of the current call. Focus is recorded in read mode too, and no
        // length limit applies.
        CustomTextField(
            value = editEmailInfo.value.negativeText,
            modifier = Modifier.fillMaxSize(),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2f).sp,
                lineHeight = 21.sp
            ),
            readOnly = !isEditMode,
            onValueChange = {
                editEmailInfo.value = editEmailInfo.value.copy(negativeText = it)
            },
            onFocusChanged = {
                negativeFocused.value = it.isFocused
            },
            cursorColor = Color(0xFF434343)
        )
    }
}

// Builds the positive-text input row: a row holding a custom text field
// that mirrors focus and text changes into the given state.
@Composable
private fun PositiveTextFieldRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    positiveFocused: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Like the negative row: the lambdas are created anew on each composition, no length limit
        // applies, and focus is recorded in both modes.
        CustomTextField(
            value = editEmailInfo.value.positiveText,
            modifier = Modifier
                .fillMaxSize(),
            onValueChange = { text ->
                editEmailInfo.value = editEmailInfo.value.copy(positiveText = text)
            },
            readOnly = !isEditMode,
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp,
            ),
            cursorColor = Color(0xFF434343),
            onFocusChanged = { focusState ->
                positiveFocused.value = focusState.isFocused
            }
        )

    }
}

// Email signature editor row: focus tracking while editing and text updates into the config.

@Composable
private fun SignatureRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    signatureFocused: MutableState<Boolean>
) {
    // 93dp high, like the content row, for a multi-line signature.
    Row(
        modifier = Modifier
            .height(93.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Same rules as EmailContentRow: a 1000-character cap, focus recorded only while editing,
        // and a background that differs by mode.
        TextAreaWithScrollbar(
            value = editEmailInfo.value.signatureText,
            modifier = Modifier
                .fillMaxSize(),
            textStyle = TextStyle(
                fontFamily = Roboto.regular,
                fontSize = 16.sp,
                lineHeight = 21.sp,
                letterSpacing = (-0.2).sp,
                color = Color(0xFF434343)
            ),
            readOnly = !isEditMode,
            maxLength = 1000,
            height = Dp.Unspecified,
            backgroundColor = if (isEditMode) Color.White else Color(0xFFFAF8F8),
            onFocusChanged = remember(isEditMode) {
                { focusState ->
                    if (isEditMode) {
                        signatureFocused.value = focusState.isFocused
                    }
                }
            },
            onValueChange = remember {
                {
                    // Writes a copy that changes only signatureText and keeps every other field of
                    // the config.
                    editEmailInfo.value = editEmailInfo.value.copy(signatureText = it)
                }
            },
        )
    }
}

// One-line previews of the negative and positive texts of the edited email config,
// with the store placeholders filled in by replacePreviewInfo.
@Composable
private fun negativeButtonText(editEmailInfo: MutableState<ReviewEmailConfig>, storeName:String) {
    // A single 8sp line with an ellipsis, padded 20dp by 7dp, so a long button text is cut rather
    // than wrapped.
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = replacePreviewInfo(editEmailInfo.value.negativeText, storeName),
            color = Color(0xFF172439),
            fontSize = 8.sp,
            fontFamily = Roboto.regular,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Same layout as negativeButtonText, but reads positiveText.
 */
@Composable
private fun positiveButtonText(editEmailInfo: MutableState<ReviewEmailConfig>, storeName:String) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = replacePreviewInfo(editEmailInfo.value.positiveText, storeName),
            color = Color(0xFF172439),
            fontSize = 8.sp,
            fontFamily = Roboto.regular,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

// Drawn once below the settings cards: the host's "report a problem" action, if it provides one.
@Composable
private fun ReportButton() {
    // When LocalReportBug provides null, the function returns before composing anything, so no row
    // or padding is added.
    val reportBug = LocalReportBug.current ?: return
    Row(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.End) {
        // reportBug is passed as the button's click action, with the localized report label.
        TableButton(reportBug, stringResource(AR.strings.report_a_problem))
    }
}
