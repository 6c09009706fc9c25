/*
 * Builds parts of the landing-page review editor: a rating row whose look follows a selection
 * flag, and inputs for the title and the two- and three-star texts. The inputs share one pattern.
 * Each reads its text from the shared ReviewWebsiteConfig state, replaces the whole config with a
 * copy on every edit, and is read-only unless the isEditMode state is true. Each also caps length
 * at the given maximum and mirrors its focus into a caller-owned flag. TitleField and
 * StarTwoTextRow create their callbacks anew on each composition, while ThreeStarField remembers
 * them once.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewWebsiteConfig
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.runtime.remember

/**
 * Bordered rating row; background, text colour and radio icon follow the selection state.
 */
@Composable
fun StarRateContainer(
    stars: Int,
    isSelected: Boolean = false,
    text: String
){
    // These defaults are the unselected look: white background, grey text and the empty radio
    // icon. They are plain locals, not state, and are recomputed on every call, so the row always
    // follows the isSelected value the caller passes.
    var backgroundColor = Color.White
    var textColor = Color(0xFF777777)
    var radioButton = "icons/radio-icon.svg"

    // isSelected defaults to false, so a caller that omits it gets the unselected look. A true
    // value replaces all three values at once.
    if (isSelected) {
        backgroundColor = Color(0xFF545454)
        textColor = Color.White
        radioButton = "icons/radio-selected-icon.svg"
    }

    // The border colour is the same whether or not the row is selected.
    Surface(
        shape = RoundedCornerShape(3.dp),
        color = backgroundColor,
        border = BorderStroke(1.dp, color = Color(0xFFE0E0E0))
    ) {
        // stars and text are passed through unchanged, together with the chosen text colour and
        // icon path. The Surface here supplies only the shape, background and border.
        starRateContainerContent(text, textColor, radioButton, stars)
    }
}

/**
 * Title input for the landing page. It writes only the title of the shared config and reports
 * focus changes, both gained and lost, through titleFocused.
 */
@Composable
internal fun TitleField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    titleTextMaxLength: Int,
    titleFocused: MutableState<Boolean>
) {
    // A fixed 51 dp height minus 10 dp of vertical padding on each side leaves 31 dp for the text
    // field, which fills it.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each edit assigns a new config to the state holder, so composables reading
        // editLandingInfo pick up the new title.
        CustomTextField(value = editLandingInfo.value.title,
            modifier = Modifier.fillMaxSize(),
            onValueChange = { newTitle ->

                editLandingInfo.value = editLandingInfo.value.copy(title = newTitle)
            },
            onFocusChanged = {
                titleFocused.value = it.isFocused

            },
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp,
            ),
            // The title can only be edited while in edit mode
            readOnly = !isEditMode.value,
            maxLength = titleTextMaxLength,
            cursorColor = Color(0xFF434343))
    }
}

// The composable row that shows the two-star text field. It reads the edit state,
// records the field's focus state and writes the text back into the review config.
@Composable
internal fun StarTwoTextRow(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    starTextMaxLength: Int,
    starTwoFocused: MutableState<Boolean>
) {

    // A fixed 51dp height minus 10dp top and bottom padding leaves 31dp, which the field fills
    // with fillMaxSize.
    Row(
        modifier = Modifier
            .height(51.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The config is replaced with a copy instead of being changed in place, so the assignment
        // to editLandingInfo.value is a state write that Compose can observe, and readers
        // recompose. Every focus change is copied into starTwoFocused so the caller can see when
        // this field is active.
        CustomTextField(
            value = editLandingInfo.value.twoStarText,
            modifier = Modifier.fillMaxSize(),
            textStyle = TextStyle(
                color = Color(0xFF434343),
                fontSize = 16.sp,
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = 21.sp
            ),
            maxLength = starTextMaxLength,
            readOnly = !isEditMode.value,
            onFocusChanged = { starTwoFocused.value = it.isFocused },
            cursorColor = Color(0xFF434343),
            onValueChange = {
                editLandingInfo.value = editLandingInfo.value.copy(
                    twoStarText = it
                )
            }
        )
    }

}

// Row that hosts the three-star text field and wires its focus and text changes to state.
@Composable
internal fun ThreeStarField(
    editLandingInfo: MutableState<ReviewWebsiteConfig>,
    isEditMode: MutableState<Boolean>,
    starTextMaxLength: Int,
    starThreeFocused: MutableState<Boolean>
) {
    // With a fixed 51dp height and 10dp vertical padding, the field gets 31dp of height.
    Row(
        modifier = Modifier
            .height(height = 51.dp)
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The callbacks are remembered without keys, so they keep the first state holders passed
        // in, though reading .value inside them still sees current contents.
        CustomTextField(
            modifier = Modifier.fillMaxSize(),
            readOnly = !isEditMode.value,
            value = editLandingInfo.value.threeStarText,
            onValueChange = remember {
                {
                    // Assigning a new copy, not changing the old object, is what lets the state
                    // holder see a change and recompose.
                    editLandingInfo.value = editLandingInfo.value.copy(
                        threeStarText = it
                    )
                }
            },
            maxLength = starTextMaxLength,
            textStyle = TextStyle(
                fontSize = (16).sp,
                color = Color(0xff434343),
                fontFamily = Roboto.regular,
                letterSpacing = (-0.2).sp,
                lineHeight = (21).sp
            ),
            cursorColor = Color(0xff434343),
            onFocusChanged = remember {
                {
                    // Sets starThreeFocused to whether the field currently has focus.
                    starThreeFocused.value = it.isFocused
                }
            }
        )
    }
}
