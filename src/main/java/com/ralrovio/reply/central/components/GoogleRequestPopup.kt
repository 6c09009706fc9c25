/*
 * Builds a fixed-size popup that asks for contact details. PopupUI gets show and onDismiss
 * straight from the caller, and inside it a padded column stacks the Google logo, two localized
 * messages, three input controls and a button row. Name, email, country code and number live in
 * remembered local state, and each field's callback overwrites its value on every keystroke.
 * Nothing leaves the popup until the request button hands the four current strings to onRequest;
 * Cancel only calls onDismiss.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * Popup that collects a name, an email and a phone number split into country code and number. It
 * passes them to onRequest in that order and leaves closing the popup to the caller.
 */
@Composable
fun GoogleRequestPopup(
    show: Boolean,
    onDismiss: () -> Unit,
    onRequest: (String, String, String, String) -> Unit
) {
    // Visibility lives with the caller, because this function keeps no shown flag of its own.
    // Taking the 48.dp heights given to the fields and one-line messages, the content needs
    // 32+82+28+24+28+21+28+48+16+48+16+48+28+50+32 = 529.dp of the 560.dp height. One wrapped
    // message still fits, but two do not.
    PopupUI(
        show = show,
        onDismiss = onDismiss,
        width = 604.dp,
        height = 560.dp,
        cornerRadius = 12.dp
    ) {
        // The 32.dp padding on each side leaves the fields and the button row 540.dp of the
        // popup's 604.dp width.
        Column(
            modifier = Modifier
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription marks the logo as decorative, so accessibility services
            // skip it.
            Image(
                bitmap = imageResource("images/google.png"),
                contentDescription = null,
                modifier = Modifier.size(82.dp)
            )
            // The logo, messages, fields and buttons are separated by 28.dp spacers, while the
            // gaps between the three inputs are 16.dp.
            Spacer(modifier = Modifier.height(28.dp))
            // Both messages come from AR string resources and are centred. At 21.sp on a 24.sp
            // line height, a title that wraps adds 24.dp to the content.
            Text(
                text = stringResource(AR.strings.no_access_google),
                color = Color(0xFF434343),
                fontSize = 21.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.bold,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
            Spacer(modifier = Modifier.height(28.dp))
            Text(
                text = stringResource(AR.strings.confirm_contact_info),
                color = Color(0xFF434343),
                fontSize = 18.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp
            )
            Spacer(modifier = Modifier.height(28.dp))

            // These four fields start empty. remember keeps what was typed across recompositions
            // for as long as this content stays in the composition.
            var requestName by remember { mutableStateOf("") }
            var requestEmail by remember { mutableStateOf("") }
            var countryCode by remember { mutableStateOf("") }
            var phoneNumber by remember { mutableStateOf("") }

            // Each keystroke replaces requestName with the field's full new text, and the field
            // shows that state back. What is displayed is therefore exactly what onRequest will
            // receive.
            ThemeTextField(
                value = requestName,
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(MR.strings.name),
                backgroundColor = Color.Transparent,
                textStyle = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular
                ),
                height = 48.dp,
                onValueChange = { requestName = it }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // No email format check happens here; whatever is typed, including an empty string,
            // goes to onRequest.
            ThemeTextField(
                value = requestEmail,
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(MR.strings.email),
                backgroundColor = Color.Transparent,
                textStyle = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular
                ),
                height = 48.dp,
                onValueChange = { requestEmail = it }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Country code and number stay separate, each with its own callback, and reach
            // onRequest as two arguments. They are never joined or validated in this function.
            ThemePhoneField(
                codeValue = countryCode,
                numberValue = phoneNumber,
                modifier = Modifier.fillMaxWidth(),
                onCodeChange = { countryCode = it },
                onNumberChange = { phoneNumber = it },
                textStyle = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular
                ),
                height = 48.dp,
                backgroundColor = Color.Transparent
            )
            Spacer(modifier = Modifier.height(28.dp))
            // Both buttons are given a 50.dp height. Cancel keeps TableButton's default content
            // padding, while the request button sets zero padding and adds an icon.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel calls the same onDismiss as the popup's own dismissal and passes none of
                // the typed values out.
                TableButton(
                    onClick = onDismiss,
                    text = stringResource(MR.strings.cancel),
                    height = 50.dp,
                    textStyle = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.bold,
                        letterSpacing = 0.sp
                    )
                )
                // This is the only weighted child in the Row, so it takes all the width left after
                // the two buttons, whatever the 0.1f value. That pushes Cancel to the left edge
                // and the request button to the right.
                Spacer(modifier = Modifier.weight(0.1f))
                // The four arguments are all Strings, so their order (name, email, country code,
                // number) is the only thing tying them to the callback's parameters; swapping two
                // still compiles. The values go out exactly as typed, unchecked, and may be empty.
                // This click does not call onDismiss.
                TableButton(
                    onClick = {
                        onRequest(
                            requestName,
                            requestEmail,
                            countryCode,
                            phoneNumber
                        )
                    },
                    text = stringResource(AR.strings.request_support),
                    height = 50.dp,
                    contentPadding = PaddingValues(0.dp),
                    icon = "images/exit.png",
                    hoverIcon = "images/exit.png",
                    isPrimary = true,
                    textStyle = TextStyle(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.bold,
                        letterSpacing = 0.sp
                    )
                )
            }
        }
    }
}
