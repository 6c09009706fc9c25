/*
 * Draws a miniature mock of an email client showing the review request email. Fixed images frame
 * the text, and each editable text of the ReviewEmailConfig (subject, title, content, button
 * labels, signature, footer pills) is passed through replacePreviewInfo with storeName. Every such
 * Text reads editEmailInfo.value during composition, so writes to that MutableState recompose the
 * preview at once. EmailPreviewRow is the one writer here: it swaps in a copy of the config with a
 * new preview value. The store name, email and address are shown as passed in, and the footer year
 * comes from the system clock.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewEmailConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * This is the editable counterpart of the preview. isEditMode is a plain Boolean read once per
 * composition, so switching read-only on or off needs the caller to recompose this row with the
 * new value. The landing-page fields differ: they read a MutableState.
 */
@Composable
private fun EmailPreviewRow(
    editEmailInfo: MutableState<ReviewEmailConfig>,
    isEditMode: Boolean,
    previewFocused: MutableState<Boolean>
) {
    // The fixed 51dp height less 10dp vertical padding on each side leaves 31dp for the field,
    // which fills that space.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
    // Assigning a new copy with only `preview` changed keeps the other config fields and lets
    // Compose see the change; the field is read-only outside edit mode, and focus changes go to
    // `previewFocused`.
    CustomTextField(
        modifier = Modifier.fillMaxSize(),
        value = editEmailInfo.value.preview,
        onValueChange = { editEmailInfo.value = editEmailInfo.value.copy(preview = it) },
        onFocusChanged = { previewFocused.value = it.isFocused },
        textStyle = TextStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp,
            fontFamily = Roboto.regular,
            letterSpacing = (-0.2).sp,
            lineHeight = 21.sp
        ),
        readOnly = !isEditMode,
        cursorColor = Color(0xFF434343)
    )
    }
}

// Mock mail client screen previewing the edited review email for the store.
@Composable
internal fun emailReviewComposableContent(
  storeName: String,
  editEmailInfo: MutableState<ReviewEmailConfig>,
  storeEmail: String,
  storeAddress: String
) {
  // root
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(start = 15.dp, top = 15.dp, end = 15.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // SpaceBetween pins the toolbar graphic left and the pagination graphic right.
    Row(
      modifier = Modifier
        .fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      // FillWidth scales the toolbar picture to the 195.dp width and keeps its aspect ratio, so
      // the fixed 7.dp height does not stretch it.
      Image(
        painter = svgResource("images/preview-email-toolbar.png"),
        contentDescription = "preview-image",
        modifier = Modifier
          .height(7.dp)
          .width(195.dp),
        contentScale = ContentScale.FillWidth
      )
      // FillHeight works the other way here: the picture is scaled to the 10.dp height with its
      // aspect ratio kept, and the 63.dp width only sizes its slot at the right end.
      Image(
        painter = svgResource("images/preview-email-pagination.png"),
        contentDescription = "preview-image",
        modifier = Modifier
          .height(10.dp)
          .width(63.dp),
        contentScale = ContentScale.FillHeight
      )
    }
    // The root column uses Arrangement.Top with no spacing, so these spacers are the only vertical
    // gaps. Their heights, together with the fixed image and text heights, set where each block
    // sits in the mock.
    Spacer(modifier = Modifier.height(20.dp))
    // Padding comes before fillMaxWidth, so the row still spans the full width while its content
    // is inset 25.dp left and 10.dp right.
    Row(
      modifier = Modifier
        .padding(start = 25.dp, end = 10.dp)
        .fillMaxWidth(),
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      // Subject and inbox badge are grouped so SpaceBetween pushes only the tools icon to the
      // right edge.
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
      ) {
        // Reading editEmailInfo.value here subscribes this composable to the state, so each edit
        // to the config redraws the preview with the store name substituted.
        Text(
          text = replacePreviewInfo(editEmailInfo.value.subject, storeName),
          color = Color(0xFF434343),
          fontSize = 8.sp,
          fontFamily = Roboto.regular,
          letterSpacing = -0.2.sp,
          lineHeight = 21.sp,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        // The inbox badge has a fixed 24 by 9 dp size and sits 5.dp after the subject through
        // spacedBy.
        Image(
          painter = svgResource("images/preview-email-inbox.png"),
          contentDescription = "preview-image",
          modifier = Modifier
            .height(9.dp)
            .width(24.dp),
          contentScale = ContentScale.FillWidth
        )
      }
      // SpaceBetween in the parent row puts this icon at the row's right end, which is 10.dp in
      // from the full width because of the row's end padding.
      Image(
        painter = svgResource("images/preview-email-tools.png"),
        contentDescription = "preview-image",
        modifier = Modifier
          .height(5.dp)
          .width(20.dp),
        contentScale = ContentScale.FillWidth
      )
    }
    Spacer(modifier = Modifier.height(5.dp))
    // In the sender row, SpaceBetween puts the user graphic at the left edge and the extra tools
    // graphic at the right. Unlike the subject row above, it has no inset.
    Row(
      modifier = Modifier
        .fillMaxWidth(),
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      // The graphic is 159.dp wide with FillWidth, so its own proportions decide how much of the
      // 20.dp height it uses.
      Image(
        painter = svgResource("images/preview-email-user.png"),
        contentDescription = "preview-image",
        modifier = Modifier
          .height(20.dp)
          .width(159.dp),
        contentScale = ContentScale.FillWidth
      )
      Image(
        painter = svgResource("images/preview-email-more-tools.png"),
        contentDescription = "preview-image",
        modifier = Modifier
          .height(7.dp)
          .width(94.dp),
        contentScale = ContentScale.FillHeight
      )
    }
    Spacer(modifier = Modifier.height(20.dp))
    // The store name is shown as given, with no placeholder substitution, and wraps to at most two
    // centred lines.
    Text(
      text = storeName,
      color = Color(0xFF292929),
      fontSize = 7.sp,
      fontFamily = Roboto.regular,
      letterSpacing = 1.25.sp,
      fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center,
      lineHeight = 9.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 2,
    )
    Spacer(modifier = Modifier.height(5.dp))
    // The banner spans the column width, which is the available width less the root's 15.dp side
    // padding. FillWidth scales the picture to that width inside a fixed 109.dp height.
    Image(
      painter = svgResource("images/preview-email-banner.png"),
      contentDescription = "preview-image",
      modifier = Modifier
        .height(109.dp)
        .fillMaxWidth(),
      contentScale = ContentScale.FillWidth
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Title is inset 40.dp on each side and capped at two 16.sp lines.
    Text(
      text = replacePreviewInfo(editEmailInfo.value.title, storeName),
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp),
      color = Color(0xFF06080B),
      fontSize = 12.sp,
      fontFamily = Roboto.medium,
      fontWeight = FontWeight.ExtraBold,
      lineHeight = 16.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 2,
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Three lines at 10.sp line height need 30, which matches the fixed 30.dp height at default
    // font scale; a larger user font scale clips the last line before the ellipsis applies.
    Text(
      text = replacePreviewInfo(editEmailInfo.value.content, storeName),
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp)
        .height(30.dp),
      color = Color(0xFF06080B),
      fontSize = 7.sp,
      fontFamily = Roboto.medium,
      fontWeight = FontWeight.Medium,
      lineHeight = 10.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 3,
    )
    Spacer(modifier = Modifier.height(10.dp))
    // This row is not width-filled; at 117 + 5 + 117 = 239.dp it is centred by the root column's
    // horizontal alignment.
    Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally)
    ) {
      // Only the width is fixed. The height comes from the two 8.sp lines inside, so both buttons
      // stay the same height as long as each label stays on one line.
      Surface(
        modifier = Modifier.width(117.dp),
        shape = RoundedCornerShape(3.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFF172439))
      ) {
        // Material's Surface passes its 117.dp on as a minimum width. This Row therefore spans the
        // button, and the centred arrangement places the single Column in the middle.
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally)
        ) {
          Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // Without soft wrap the label stays on one line and is ellipsized at the 117.dp button
            // width.
            Text(
              text = replacePreviewInfo(editEmailInfo.value.btnHelpful, storeName),
              color = Color(0xFF364E4C), fontSize = 6.sp, fontFamily = Roboto.bold,
              fontWeight = FontWeight.Bold, lineHeight = 8.sp, overflow = TextOverflow.Ellipsis,
              softWrap = false, maxLines = 1,
            )
            // This second line is fixed text and does not go through replacePreviewInfo, so
            // editing the config never changes it.
            Text(
              text = "Delightful!",
              color = Color(0xFF364E4C), fontSize = 6.sp, fontFamily = Roboto.bold,
              fontWeight = FontWeight.Bold, lineHeight = 8.sp, overflow = TextOverflow.Ellipsis,
              softWrap = false, maxLines = 1,
            )
          }
        }
      }
      // This button mirrors the helpful one, with the same 117.dp width, shape, border and inner
      // layout; only its texts differ.
      Surface(
        modifier = Modifier.width(117.dp),
        shape = RoundedCornerShape(3.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFF172439))
      ) {
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally)
        ) {
          Column(
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // The helpless label comes from the config. Soft wrap is off, so it stays on one line
            // and is ellipsized at the button width.
            Text(
              text = replacePreviewInfo(editEmailInfo.value.btnHelpless, storeName),
              color = Color(0xFF364E4C),
              fontSize = 6.sp,
              fontFamily = Roboto.bold,
              fontWeight = FontWeight.Bold,
              lineHeight = 8.sp,
              overflow = TextOverflow.Ellipsis,
              softWrap = false,
              maxLines = 1,
            )

            // Fixed text like the one under the helpful label; it is not taken from the config.
            Text(
              text = "Frustrated!",
              color = Color(0xFF364E4C),
              fontSize = 6.sp,
              fontFamily = Roboto.bold,
              fontWeight = FontWeight.Bold,
              lineHeight = 8.sp,
              overflow = TextOverflow.Ellipsis,
              softWrap = false,
              maxLines = 1,
            )
          }
        }
      }
    }
    Spacer(modifier = Modifier.height(15.dp))
    // Same 30.dp box as the content text: three 10.sp lines fit only at default font scale.
    Text(
      text = replacePreviewInfo(editEmailInfo.value.signatureText, storeName),
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp)
        .height(30.dp),
      color = Color(0xFF06080B),
      fontSize = 7.sp,
      fontFamily = Roboto.medium,
      fontWeight = FontWeight.Medium,
      lineHeight = 10.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 3,
    )
    Spacer(modifier = Modifier.height(40.dp))
    // Zero padding lets the divider span the whole column width inside the root's 15.dp side
    // padding.
    HorizontalDivider(PaddingValues(0.dp), thickness = 1.dp, color = Color(0xFFE0E0E0))
    Spacer(modifier = Modifier.height(20.dp))
    // Bottom alignment lines the three footer columns up by their lower edges. The one-line year
    // text and the logo therefore sit level with the last line of the left column, which can be
    // taller.
    Row(
      modifier = Modifier
        .fillMaxWidth(),
      verticalAlignment = Alignment.Bottom,
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      // The three footer columns each weigh 0.3f; weights are relative, so each gets a third of
      // the row width even though they sum to 0.9.
      Column(
        modifier = Modifier.weight(0.3f),
        horizontalAlignment = Alignment.Start
      ) {
        // Email and address are shown as passed in, without replacePreviewInfo or a line limit, so
        // a long value wraps within the column's third of the row.
        Text(
          text = storeEmail,
          color = Color(0xFFA6A6A6),
          fontSize = 6.sp,
          fontFamily = Roboto.regular,
          lineHeight = 8.sp,
        )
        Text(
          text = storeAddress,
          color = Color(0xFFA6A6A6),
          fontSize = 6.sp,
          fontFamily = Roboto.regular,
          lineHeight = 8.sp,
        )
      }
      // The middle column centres a single line made of storeName, a space and the current year.
      Column(
        modifier = Modifier.weight(0.3f),
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // The year comes from the device clock in the system's default time zone and is read again
        // on every recomposition, so the footer follows the local calendar year, not UTC.
        Text(
          text = "$storeName ${Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year}",
          color = Color(0xFFA6A6A6),
          fontSize = 6.sp,
          fontFamily = Roboto.regular,
          lineHeight = 8.sp,
        )
      }
      // End alignment pushes the logo to the right edge of the last third of the row.
      Column(
        modifier = Modifier.weight(0.3f),
        horizontalAlignment = Alignment.End
      ) {
        // Only the width is fixed; FillWidth keeps the logo's aspect ratio, so its height follows
        // the image.
        Image(
          painter = svgResource("images/powered-adcentral.png"),
          contentDescription = "logo",
          modifier = Modifier.width(50.dp),
          contentScale = ContentScale.FillWidth
        )
      }
    }
    Spacer(modifier = Modifier.height(20.dp))
    // The fixed 40.dp height with top alignment leaves room below the 16.dp pills.
    Row(
      modifier = Modifier
        .height(40.dp)
        .fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
      verticalAlignment = Alignment.Top
    ) {
      // A 13.dp corner on a 16.dp-high surface is more than half its height, so Compose caps each
      // corner at 8.dp and the ends come out fully round.
      Surface(
        shape = RoundedCornerShape(size = 13.dp),
        modifier = Modifier
          .height(16.dp)
          .width(45.dp),
        border = BorderStroke(color = Color(0xFFE0E0E0), width = 1.dp),
      ) {
        // The pill is 45.dp wide and 16.dp high; two 7.sp lines take 14, which fits inside it at
        // default font scale.
        Text(
          modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
          text = replacePreviewInfo(editEmailInfo.value.btnCopyright, storeName),
          color = Color(0xFF406A0B),
          fontSize = 5.sp,
          fontFamily = Roboto.regular,
          fontStyle = FontStyle.Normal,
          lineHeight = 7.sp,
          overflow = TextOverflow.Ellipsis,
          softWrap = false,
          maxLines = 2,
        )
      }
      Surface(
        shape = RoundedCornerShape(size = 13.dp),
        modifier = Modifier
          .height(16.dp)
          .width(49.dp),
        border = BorderStroke(color = Color(0xFFE0E0E0), width = 1.dp),
      ) {
        // softWrap is false, so the label breaks only at line breaks already in its text. Without
        // one, it stays on a single line and is ellipsized at the 49.dp pill width.
        Text(
          modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
          text = replacePreviewInfo(editEmailInfo.value.btnUnsub, storeName),
          color = Color(0xFF406A0B),
          fontSize = 5.sp,
          fontFamily = Roboto.regular,
          fontStyle = FontStyle.Normal,
          lineHeight = 7.sp,
          overflow = TextOverflow.Ellipsis,
          softWrap = false,
          maxLines = 2,
        )
      }
    }
  }
}
