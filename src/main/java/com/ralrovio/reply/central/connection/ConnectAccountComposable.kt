/*
 * The screen model's state decides which single panel fills the window: loading, CPR connection,
 * page selection, connected account, or not connected. Each panel sends the user's actions to
 * model methods, such as connecting, picking a page, moving to a step or starting reviews. The
 * model then emits new state, and recomposition swaps in the matching panel. While
 * listenConfigStoreStatus is true, a loop asks the model to re-check the config store every 3
 * seconds. A disposable effect handles the moment the screen leaves composition. The not-connected
 * panel also hosts the Google request popup, and it passes the popup's fields to the model in a
 * fixed order before submitting.
 */
package com.ralrovio.reply.central.connection

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.ListWithScrollBarComposable
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.reply.central.components.GoogleRequestPopup
import com.ralrovio.reply.central.connection.ConnectAccountScreenModel.FormStatus
import com.ralrovio.reply.central.connection.ConnectAccountScreenModel.State
import dev.icerock.moko.resources.compose.stringResource
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/**
 * Shows the connect-account step of [State.connectAccountStatus], or the CPR connection when the
 * organization's reviews come through CPR.
 */
@Composable
fun ConnectAccountComposable(screenModel: ConnectAccountScreenModel) {
    // The value is delegated to the collected State. Every read of state, including the one inside
    // the polling loop, therefore returns the latest emitted value.
    val state by screenModel.state.collectAsState()
    // The effect is keyed on Unit, so it is set up once each time the screen enters composition.
    // The result returned by DesactivateListenOnDispose is what runs when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        DesactivateListenOnDispose(screenModel)
    }
    // The model checks once when listening starts; the sign-in in the browser finishes later, so
    // the config store is checked again while listening (picking a page turns it off).
    val listen = state.listenConfigStoreStatus
    // The value listen is captured when the effect starts, so the while condition does not change
    // during one run. Stopping depends on the key: when listenConfigStoreStatus turns false, this
    // coroutine is cancelled during its delay and restarted with listen false, so the loop exits
    // at once. When the flag turns true again, a new loop starts, and its first check comes 3
    // seconds later.
    LaunchedEffect(listen) {
        while (listen) {
            delay(3.seconds)
            // Because state is a delegate, each pass sends the current store id, not the one that
            // was present when the loop started.
            screenModel.validateConfigStoreStatus(state.store.id)
        }
    }
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7FB)),
        contentAlignment = Alignment.Center
    ) {
        // The order of the branches matters. Loading hides every panel. A CPR organization never
        // sees the Google steps, whatever connectAccountStatus says. A null organizationConfig
        // counts as not CPR. Any status other than SELECT_PAGE or ACCOUNT_CONNECTED falls through
        // to AccountNotConnected.
        when {
            state.loading -> ComposableSingletonsConnectAccountComposable.loadingLambda()
            state.organizationConfig?.customBehaviourType == ReviewBehaviourType.CPR -> CprConnection(state, screenModel)
            state.connectAccountStatus == ConnectAccountStatus.SELECT_PAGE -> SelectPage(state, screenModel)
            state.connectAccountStatus == ConnectAccountStatus.ACCOUNT_CONNECTED -> AccountConnected(state, screenModel)
            else -> AccountNotConnected(state, screenModel)
        }
    }
}

/**
 * Emits the title, an optional description and a trailing spacer as separate siblings with no
 * container of their own. It therefore has to be called inside a Column to stack them. The closing
 * 32 dp spacer gives every panel the same gap before its content.
 */
@Composable
private fun StepTitle(title: String, description: String? = null) {
    Text(
        text = title,
        color = Color(0xFF434343),
        fontSize = 32.sp,
        fontWeight = FontWeight.W700,
        fontFamily = Roboto.medium,
        textAlign = TextAlign.Center
    )
    // Without a description, only the title and the 32 dp spacer are emitted.
    if (description != null) {
        Spacer(Modifier.height(12.dp))
        Text(
            text = description,
            color = Color(0xFF777777),
            fontSize = 18.sp,
            fontFamily = Roboto.regular,
            textAlign = TextAlign.Center
        )
    }
    Spacer(Modifier.height(32.dp))
}

/**
 * Fades the waiting message out and in again and again. The effect is keyed on visible, so each
 * toggle cancels the old effect and starts a new one that flips the value again after 1 second.
 * Because each fade also lasts 1000 ms, the message is always either fading out or fading in.
 */
@Composable
private fun BlinkingInstructions() {
    // This starts as true whenever BlinkingInstructions enters composition, so the message always
    // begins fully visible.
    var visible by remember { mutableStateOf(true) }
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(durationMillis = 1000, easing = LinearOutSlowInEasing)),
        exit = fadeOut(animationSpec = tween(durationMillis = 1000, easing = LinearOutSlowInEasing)),
        content = ComposableSingletonsConnectAccountComposable.dontLeaveThisPageLambda
    )
    LaunchedEffect(visible) {
        delay(1.seconds)
        visible = !visible
    }
}

/**
 * Emits two Columns into the parent's centered Box, and the Box draws them on top of each other.
 * The first column holds the progress bar and error message; the second is the centered form.
 */
@Composable
private fun AccountNotConnected(state: State, screenModel: ConnectAccountScreenModel) {
    // This local flag opens the request popup. It is set only by the "no access" link and cleared
    // by the popup's dismiss.
    var showRequest by remember { mutableStateOf(false) }
    // The popup covers the middle of the window, so the form's progress and error sit at the top.
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        if (state.formStatus == FormStatus.LOADING) {
            LinearProgressIndicator(Modifier.fillMaxWidth(), color = Color(0xFF626FF5))
        }
        // The error text appears whenever the model's message has any non-blank text, whatever the
        // form status is.
        if (state.errorMessage.isNotBlank()) {
            Text(
                text = state.errorMessage,
                modifier = Modifier.padding(16.dp),
                color = Color(0xFFD32F2F),
                fontSize = 16.sp,
                fontFamily = Roboto.medium
            )
        }
    }
    // The form is capped at 720 dp wide and is centered by the parent Box.
    Column(
        modifier = Modifier.widthIn(max = 720.dp).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            bitmap = imageResource("images/stars-3d.png"),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )
        Spacer(Modifier.height(24.dp))
        StepTitle(
            stringResource(AR.strings.connect_google_business_title),
            stringResource(AR.strings.connect_google_business_description)
        )
        // A click asks the model to connect the Google Business account. The icon and label come
        // from the shared lambda in the singletons object.
        Button(
            onClick = screenModel::connectGoogleBusinessAccount,
            modifier = Modifier.height(60.dp),
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, Color(0xFFD4D4D4)),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.White),
            content = ComposableSingletonsConnectAccountComposable.connectGoogleAccountLambda
        )
        Spacer(Modifier.height(24.dp))
        // The blinking message appears only while the model is listening, that is, while the
        // sign-in started by the button is still waiting.
        if (state.listenConfigStoreStatus) {
            BlinkingInstructions()
            Spacer(Modifier.height(24.dp))
        }
        // After a successful request the link is replaced by a confirmation. The popup's show
        // condition below also becomes false, so the popup closes even though showRequest stays
        // true.
        if (state.formStatus == FormStatus.SUCCESS) {
            Text(
                text = stringResource(AR.strings.request_support_sent),
                color = Color(0xFF2E7D32),
                fontSize = 16.sp,
                fontFamily = Roboto.medium,
                textAlign = TextAlign.Center
            )
        } else {
            Text(
                text = stringResource(AR.strings.no_access_google),
                modifier = Modifier.clickable { showRequest = true },
                color = Color(0xFF626FF5),
                fontSize = 16.sp,
                fontFamily = Roboto.medium,
                textDecoration = TextDecoration.Underline
            )
        }
    }
    // The callback sets the field values first, then their error statuses, and submits last, so
    // the submit sees this request's data. The phone is the country code and number joined with
    // nothing between them; for example, "+1" and "5551234" become "+15551234". A blank name is
    // marked FAIL, and the e-mail is judged by the EMAIL pattern.
    GoogleRequestPopup(
        show = showRequest && state.formStatus != FormStatus.SUCCESS,
        onDismiss = { showRequest = false },
        onRequest = { name, email, countryCode, phoneNumber ->
            screenModel.onNameChange(name)
            screenModel.onEmailChange(email)
            screenModel.onPhoneChange(countryCode + phoneNumber)
            screenModel.onNameError(if (name.isNotBlank()) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            screenModel.onEmailError(if (EMAIL.matches(email)) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            // The model judges the phone only while its status is NONE.
            screenModel.onPhoneError(ErrorStatus.NONE)
            screenModel.onSubmitPermissionsRequest()
        }
    )
}

/**
 * Lists the business pages in a fixed 420 dp box, so the layout keeps its height while the pages
 * load. The page whose id matches state.businessPage is tinted. Pages with hasAssignedStores are
 * dimmed to 40%, cannot be clicked, and show a red note.
 */
@Composable
private fun SelectPage(state: State, screenModel: ConnectAccountScreenModel) {
    Column(
        modifier = Modifier.widthIn(max = 720.dp).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StepTitle(stringResource(AR.strings.select_business_page))
        Box(Modifier.fillMaxWidth().height(420.dp)) {
            // While the pages load, the spinner takes the list's place inside the same box.
            if (state.loadingPages) {
                ComposableSingletonsConnectAccountComposable.loadingLambda()
            } else {
                ListWithScrollBarComposable(
                    list = state.businessPages,
                    modifier = Modifier.fillMaxSize()
                ) { _, page ->
                    // Pages of other stores can't be taken; the store's own page is never marked.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(
                                if (page.id == state.businessPage?.id) Color(0x80CBCFF7) else Color.White,
                                RoundedCornerShape(8.dp)
                            )
                            .clickable(enabled = !page.hasAssignedStores) { screenModel.onSelectBusinessPage(page) }
                            .alpha(if (page.hasAssignedStores) 0.4f else 1f)
                            .padding(horizontal = 20.dp, vertical = 14.dp)
                    ) {
                        // Each row shows the page name, then its address when the page has one.
                        Text(page.name, color = Color(0xFF434343), fontSize = 18.sp, fontFamily = Roboto.bold)
                        page.address?.let {
                            Text(it, color = Color(0xFF777777), fontSize = 14.sp, fontFamily = Roboto.regular)
                        }
                        if (page.hasAssignedStores) {
                            Text(
                                stringResource(AR.strings.page_assigned_to_other_store),
                                color = Color(0xFFD32F2F),
                                fontSize = 12.sp,
                                fontFamily = Roboto.medium
                            )
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
        // Going back to another account stops listening first, and only then switches the step.
        TableButton(
            onClick = {
                // Without this the re-check would bring the current account's pages straight back.
                screenModel.desactivateListen()
                screenModel.goToStep(ConnectAccountStatus.ACCOUNT_NOT_CONNECTED)
            },
            text = stringResource(AR.strings.use_another_account),
            height = 44.dp
        )
    }
}

/**
 * Shows the chosen page and two actions: going back to page selection, or starting reviews. When
 * businessPage is null, the card and its spacer are skipped and only the title and buttons remain.
 */
@Composable
private fun AccountConnected(state: State, screenModel: ConnectAccountScreenModel) {
    Column(
        modifier = Modifier.widthIn(max = 720.dp).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StepTitle(stringResource(AR.strings.account_connected))
        state.businessPage?.let { page ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .padding(24.dp)
            ) {
                Text(page.name, color = Color(0xFF434343), fontSize = 20.sp, fontFamily = Roboto.bold)
                page.address?.let {
                    Text(it, color = Color(0xFF777777), fontSize = 16.sp, fontFamily = Roboto.regular)
                }
            }
            Spacer(Modifier.height(32.dp))
        }
        // "Change page" only moves the step back to SELECT_PAGE, and listening is left as it is.
        // "Start reviews" hands off to onStartReviews.
        Row(horizontalArrangement = Arrangement.Center) {
            TableButton(
                onClick = { screenModel.goToStep(ConnectAccountStatus.SELECT_PAGE) },
                text = stringResource(AR.strings.change_page),
                height = 44.dp
            )
            Spacer(Modifier.width(16.dp))
            TableButton(
                onClick = screenModel::onStartReviews,
                text = stringResource(AR.strings.start_reviews),
                height = 44.dp,
                isPrimary = true
            )
        }
    }
}

/**
 * The CPR path has three views, checked in order: setup in progress, failed, and the initial
 * prompt. The retry button in the failed view calls the same connectCprAccount as the initial
 * button.
 */
@Composable
private fun CprConnection(state: State, screenModel: ConnectAccountScreenModel) {
    Column(
        modifier = Modifier.widthIn(max = 720.dp).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when {
            state.isCprSetupLoading -> {
                // The 160 dp box keeps the spinner from taking the column's full height, which
                // leaves room for the blinking message below it.
                Box(Modifier.height(160.dp)) {
                    ComposableSingletonsConnectAccountComposable.loadingLambda()
                }
                BlinkingInstructions()
            }

            state.errorCprConnection -> {
                StepTitle(
                    stringResource(MR.strings.something_went_wrong_oops),
                    stringResource(AR.strings.please_try_again)
                )
                Row {
                    // Cancel sends the user to the CPR welcome through goToWelcomeCpr instead of
                    // retrying.
                    TableButton(onClick = screenModel::goToWelcomeCpr, text = stringResource(MR.strings.cancel), height = 44.dp)
                    Spacer(Modifier.width(16.dp))
                    TableButton(
                        onClick = screenModel::connectCprAccount,
                        text = stringResource(AR.strings.cpr_connect_button),
                        height = 44.dp,
                        isPrimary = true
                    )
                }
            }

            else -> {
                StepTitle(stringResource(AR.strings.cpr_connect_title))
                TableButton(
                    onClick = screenModel::connectCprAccount,
                    text = stringResource(AR.strings.cpr_connect_button),
                    height = 44.dp,
                    isPrimary = true
                )
            }
        }
    }
}
