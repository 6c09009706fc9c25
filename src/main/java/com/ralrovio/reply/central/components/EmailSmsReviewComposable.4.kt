package com.ralrovio.reply.central.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewEmailConfig
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ChipComposable
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.IconSide
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * Form for the review e-mail settings, with a live preview beside it. Edits go into a local draft
 * and leave this composable only through onSave. The caller owns isEditMode: onEdit and onCancel
 * ask it to switch modes, and this function never flips the mode itself. Edit, save and cancel
 * controls appear only for ReviewBehaviourType.DEFAULT.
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
    // Draft of every field. remember has no key, so the draft is built from emailInfo on the first
    // composition only. A different emailInfo passed in later does not replace what is shown. Only
    // the Cancel button copies emailInfo back into the draft.
    val editEmailInfo = remember { mutableStateOf(emailInfo) }
    // One flag per text field, true while that field holds focus, used only for its border colour.
    val subjectFocus = remember { mutableStateOf(false) }
    val previewFocus = remember { mutableStateOf(false) }
    val titleFocus = remember { mutableStateOf(false) }
    val subtitleFocus = remember { mutableStateOf(false) }
    val negativeFocus = remember { mutableStateOf(false) }
    val positiveFocus = remember { mutableStateOf(false) }
    val signatureFocus = remember { mutableStateOf(false) }
    // Subject and preview are cut to these lengths as the user types. The button texts are only
    // counted against buttonMaxLength, never cut.
    val subjectMaxLength = 150
    val previewMaxLength = 150
    val buttonMaxLength = 20

    Row(
        modifier = Modifier
            .padding(top = 15.dp, bottom = 30.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The icon is sized by height only. FillHeight scales the SVG to 22.dp high and lets the
        // width follow its aspect ratio.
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
                // Selected and unselected colours are the same, so the chip looks the same
                // whatever its selection state.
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

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weights are relative. The left column gets .65 and the right gets .40, plus a
                // .05 spacer, for 1.10 in total. So the form takes about 59% of the width, the gap
                // about 4.5% and the preview about 36%.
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
                            // The asterisk on each label matches the Save check, which needs all
                            // seven fields to be non-blank.
                            Text(
                                text = stringResource(AR.strings.email_subject) +"*",
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular,
                                fontSize = 16.sp,
                                letterSpacing = (-0.1).sp
                            )

                            // The counter is drawn only in edit mode. Read-only mode shows just
                            // the label.
                            if (isEditMode) {
                                // Character counter; the current length turns red once over the limit
                                Text(
                                    text = buildAnnotatedString {
                                        // Only the current count takes the warning colour. The
                                        // "/limit" span below stays grey, for example "151" in red
                                        // followed by "/150" in grey. The span colours override
                                        // the colour set on the Text itself.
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


                        // Focus is checked before edit mode. A focused field therefore gets the
                        // accent border even while read-only. An unfocused read-only field has no
                        // border at all.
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
                            // readOnly follows isEditMode, so the same field both edits the draft
                            // and displays it read-only. Text colour and background also switch on
                            // isEditMode.
                            BasicTextField(
                                value = editEmailInfo.value.subject,
                                readOnly = !isEditMode,
                                onValueChange = {
                                    if(it.length <= subjectMaxLength) {
                                        editEmailInfo.value = editEmailInfo.value.copy(subject = it)
                                    }
                                    else{
                                        // The expression reduces to it.substring(0,
                                        // subjectMaxLength). For example, a 160-character paste
                                        // gives 160 - (160 - 150) = 150 and keeps the first 150
                                        // characters. Because input is cut here, typing can never
                                        // push the subject over the limit. The red counter can
                                        // only show when emailInfo already arrives with a longer
                                        // subject.
                                        editEmailInfo.value = editEmailInfo.value.copy(subject = it.substring(0,it.length-(it.length-subjectMaxLength)))
                                    }
                                },
                                modifier = Modifier
                                    .padding(10.dp)
                                    .fillMaxWidth()
                                    .onFocusChanged {
                                        // Focus flags only choose the border colour. Each field
                                        // has its own flag, so each field outlines itself on its
                                        // own.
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
                                        // Same cut as the subject. A 180-character paste keeps
                                        // characters 0 to 149. Only a preview that starts over 150
                                        // characters can turn the counter red.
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
                    HorizontalDivider(
                        PaddingValues(0.dp), thickness = 1.dp,
                        color = Color(0xFFE0E0E0)
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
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
                            // Title has no length limit or counter. Save only requires it to be
                            // non-blank.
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
                            // The Subtitle field edits the content property of the draft, not a
                            // property named subtitle.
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
                                Text(
                                   text = stringResource(AR.strings.negative_review_button_text)+ "*",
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
                                // Unlike subject and preview, the button text is stored at any
                                // length. The counter above is the only sign of the 20-character
                                // limit, and it turns red from 21 characters on.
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
                        // The sibling weights add up to 1.0, so each button column gets 47.5% of
                        // the row and the gap gets 5%.
                        Spacer(modifier = Modifier.weight(0.05f))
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
                                // Stored at any length, like the negative button text. Past
                                // buttonMaxLength only the counter colour changes.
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
                            // The signature has no length limit or counter. Save only requires it
                            // to be non-blank.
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

                    // Edit, save and cancel controls exist only for DEFAULT. For any other type no
                    // button is drawn, so nothing here calls onEdit or onSave.
                    if (behaviourType == ReviewBehaviourType.DEFAULT) {
                        if (isEditMode) {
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
                                    // The placeholder chips appear only in DEFAULT edit mode, next
                                    // to the Save and Cancel buttons. They pass no click handler.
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

                                // This is the only weighted child in its Row. It therefore takes
                                // all the width the unweighted text and chips leave over, and .30f
                                // does not set a fraction. Arrangement.End then pushes both
                                // buttons to the right edge.
                                Row(
                                    modifier = Modifier.weight(.30f),
                                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.End),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TableButton(
                                        onClick = remember(emailInfo, onCancel) {
                                            {
                                                // The draft is reset before onCancel runs, so the
                                                // fields already show the saved values when the
                                                // caller leaves edit mode. Keying remember on
                                                // emailInfo and onCancel keeps this lambda from
                                                // restoring an outdated config.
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
                                    // The lambda reads editEmailInfo.value when clicked, not when
                                    // it is created. The remembered state object never changes, so
                                    // keying on onSave alone still sends the latest draft. enabled
                                    // checks blankness only: a whitespace-only field keeps Save
                                    // disabled, but the button texts may be over buttonMaxLength
                                    // when saved.
                                    TableButton(
                                        onClick = remember(onSave) { { onSave(editEmailInfo.value) } },
                                        text = stringResource(AR.strings.save_changes),
                                        width = Dp.Unspecified,
                                        height = 36.dp,
                                        iconFirst = true,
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
                            // Shown outside edit mode. onEdit only notifies the caller, and the
                            // fields stay read-only until isEditMode becomes true.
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
                                    iconVector = "icons/pen-icon.svg",
                                    hoveredIconVector = "icons/pen-icon.svg",
                                    iconSize = 13.dp,
                                    padding = 5.dp,
                                    iconFirst = true,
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
                // The padding is applied after the weight, so the 20.dp end padding comes out of
                // this column's share.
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

                            // Sets the minimum size of the preview area to 416 by 512 dp. The CPR
                            // image is fixed at 529 dp high, so it sets the height when shown.
                            Row(
                                modifier = Modifier.defaultMinSize(minWidth = 416.dp, minHeight = 512.dp)
                            ) {
                                // The CPR type shows a fixed image instead of the live preview, so
                                // edits to the fields do not change what is shown for it.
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
                                        // The preview gets the draft, not emailInfo, so unsaved
                                        // typing appears here at once. Cancel makes it show the
                                        // saved values again.
                                        View(storeName = storeName, emailInfo = editEmailInfo.value, storeAddress = storeAddress, storeEmail = storeEmail)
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
