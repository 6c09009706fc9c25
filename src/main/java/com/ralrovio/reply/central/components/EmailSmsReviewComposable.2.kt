package com.ralrovio.reply.central.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewBehaviourType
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

/**
 * Settings block for the review SMS. It shows an on/off switch, an editable message with a
 * character counter, and a phone-style preview. The message is edited in a local draft that leaves
 * this composable only through onSave, and all other state changes go to the caller through the
 * callbacks.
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
    // Draft of the message being edited. remember has no key, so it is seeded from smsInfo only
    // once and then kept across recompositions. A new smsInfo passed in later reaches the draft
    // only through Cancel, which copies smsInfo back in.
    var editContent = remember { mutableStateOf(smsInfo) }
    // Set only by the edit field's focus callback. It draws the highlighted border around the
    // message box.
    val isSmsTextFocused = remember { mutableStateOf(false) }

    // Set by pointer enter and exit over the info icon, not by text focus. It only controls
    // whether the link tooltip is shown.
    val _isSmsTextFocused = remember { mutableStateOf(false) }

    Row(
        modifier =
            Modifier
                .padding(top = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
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

        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(25.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    androidx.compose.material.Text(
                        text = stringResource(AR.strings.sms_review_notification),
                        fontFamily = Roboto.medium,
                        fontWeight = FontWeight.W500,
                        fontSize = 20.sp,
                        lineHeight = 16.sp,
                        letterSpacing = (-0.1).sp,
                        color = Color(0xFF434343),
                    )
                    androidx.compose.material.Text(
                        text = stringResource(AR.strings.personalize_sms),
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W400,
                        fontSize = 18.sp,
                        lineHeight = 19.sp,
                        letterSpacing = (-0.2).sp,
                        color = Color(0xFF434343),
                    )
                }

                // Without SMS enabled, the switch is drawn off and its click does nothing,
                // whatever value enabled has.
                if (isSmsEnabled) {
                    SwitchUI(
                        enabled,
                        stringResource(AR.strings.on),
                        stringResource(AR.strings.off),
                        colors = false,
                        onClickToggle = { onChangeStatus(!enabled) },
                    )
                } else {
                    SwitchUI(
                        false,
                        stringResource(AR.strings.on),
                        stringResource(AR.strings.off),
                        colors = false,
                        onClickToggle = {},
                    )
                }
            }

            if (isSmsEnabled) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(
                        modifier = Modifier.weight(.65f),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Row(
                            modifier = Modifier.padding(bottom = 10.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            androidx.compose.material.Text(
                                text = stringResource(MR.strings.text_message),
                                fontFamily = Roboto.regular,
                                fontSize = 16.sp,
                                letterSpacing = (-0.1).sp,
                                color = Color(0xFF434343),
                            )
                            // The counter is shown only while editing, because outside edit mode
                            // the text cannot change.
                            if (isEditMode) {
                                // The counter shows the content length plus the 90 characters kept
                                // for the link, out of 180. For example, 75 typed characters show
                                // "165/180", and 91 characters show "181/180" in red, so the
                                // message itself may hold at most 90 characters.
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
                                // The two spans set their own colours, so only the count turns red
                                // when over the limit; the "/180" part always stays grey.
                                androidx.compose.material.Text(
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

                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (isEditMode) Color.White else Color(0xFFFAF8F8),
                            border = if (isSmsTextFocused.value) BorderStroke(1.dp, Color(0xFF626FF5)) else null,
                        ) {
                            if (isEditMode) {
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
                                // Outside edit mode this shows the stored smsInfo content, not the
                                // draft.
                                androidx.compose.material.Text(
                                    text = smsInfo.content,
                                    modifier = Modifier.padding(10.dp),
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.padding(top = 10.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(
                                modifier = Modifier.weight(.8f),
                                horizontalArrangement = Arrangement.spacedBy(5.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                androidx.compose.material.Text(
                                    text = stringResource(AR.strings.link_redirect_internal_page),
                                    color = Color(0xFF777777),
                                    fontSize = 14.sp,
                                    fontStyle = FontStyle.Italic,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light,
                                    letterSpacing = (-0.3).sp,
                                    lineHeight = 16.sp,
                                )
                                Icon(
                                    painter = svgResource("icons/moreinfo.svg"),
                                    contentDescription = "",
                                    modifier =
                                        Modifier
                                            .size(14.dp)
                                            .onPointerEvent(PointerEventType.Enter) { _isSmsTextFocused.value = true }
                                            .onPointerEvent(PointerEventType.Exit) { _isSmsTextFocused.value = false },
                                    tint = Color(0xFF999999),
                                )
                                if (_isSmsTextFocused.value) {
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

                            // Only the DEFAULT behaviour type offers editing. For other types the
                            // message is shown read-only and no edit button appears.
                            if (behaviourType == ReviewBehaviourType.DEFAULT) {
                                Column(
                                    modifier = Modifier.weight(.2f),
                                    horizontalAlignment = Alignment.End,
                                ) {
                                    // Once editing starts, this button is hidden and the Cancel
                                    // and Save buttons below take its place.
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

                        if (isEditMode) {
                            Row(
                                modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(20.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    androidx.compose.material.Text(
                                        text = stringResource(AR.strings.to_personalize_particular_fields),
                                        color = Color(0xFF434343),
                                        fontSize = 16.sp,
                                        fontFamily = Roboto.regular,
                                        lineHeight = 16.sp,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    // These chips only show the available placeholders. Clicking
                                    // them inserts nothing, so the user types the tokens into the
                                    // message.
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

                                Row(
                                    modifier = Modifier.weight(.3f),
                                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    TableButton(
                                        {
                                            // Reset the draft before calling onCancel so the next
                                            // edit starts from the current smsInfo and not from
                                            // the abandoned text. The preview also reads the
                                            // draft, so without this reset it would keep showing
                                            // the cancelled text.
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
                                    // Save is enabled only while the counter is within 180 and the
                                    // content is not blank. Exactly 90 characters (90 + 90 = 180)
                                    // is accepted, and whitespace-only text is refused. The count
                                    // uses the raw text, so a placeholder such as "@CustomerName"
                                    // counts as its 13 literal characters, not the length of the
                                    // value shown in the preview.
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

                    // Row weights are relative, so 0.65, 0.05 and 0.4 split the width in those
                    // proportions even though they add up to 1.1.
                    Spacer(Modifier.weight(.05f))

                    Column(modifier = Modifier.weight(.4f)) {
                        // Box stacks its children, so the column with the title and phone image is
                        // drawn first and the message text is drawn on top of it.
                        Box {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                androidx.compose.material.Text(
                                    text = stringResource(MR.strings.preview),
                                    color = Color(0xFF434343),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.regular,
                                    letterSpacing = (-0.12).sp,
                                )
                                Image(
                                    painter = svgResource("images/iphone-front.png"),
                                    contentDescription = "preview-image",
                                    modifier = Modifier.width(418.dp).height(270.dp),
                                    alignment = Alignment.TopStart,
                                    contentScale = ContentScale.FillWidth,
                                )
                            }

                            // The padding places this text inside the screen area of the phone
                            // image drawn beneath it in the Box. These offsets are tied to the
                            // image's 418x270dp size and must change together with it.
                            Column(
                                modifier =
                                    Modifier
                                        .padding(start = 60.dp, top = 160.dp)
                                        .height(130.dp)
                                        .width(310.dp),
                            ) {
                                // The preview always reads the draft, even outside edit mode, so
                                // it updates with every keystroke. Four lines of 22sp plus the
                                // 10dp spacer and the 22sp link line come to about 120, which fits
                                // the 130dp box at default font scale. Larger text is cut off by
                                // maxLines and the ellipsis.
                                androidx.compose.material.Text(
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
                                // Stands for the link that takes the reserved 90 characters. It is
                                // fixed text and never part of the editable content.
                                androidx.compose.material.Text(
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
                // With SMS not enabled, the whole editor and preview are replaced by this banner.
                // Its button calls onActivateSms.
                Row(modifier = Modifier.height(199.dp).width(851.dp)) {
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
