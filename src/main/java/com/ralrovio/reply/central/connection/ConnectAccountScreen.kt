/*
 * Shows the account-connection step as a Voyager screen: it builds a screen model once from the
 * user, store and reply repository locals, renders it via ConnectAccountComposable, and turns the
 * model's events into navigation pushes.
 */
package com.ralrovio.reply.central.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.dashboard.ReplyCentralDashboardScreen
import com.ralrovio.reply.central.teach.TeachAiScreen
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class ConnectAccountScreen : Screen {
    /**
     * Each instance gets its own key, so every push is a separate stack entry with its own screen
     * model.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val user = LocalUser.currentOrThrow
        val store = LocalStore.currentOrThrow
        // Unlike the other locals, this uses current, so a missing repository does not throw here.
        val replyCentralRepository = LocalReplyCentralRepository.current
        val navigator = LocalNavigator.currentOrThrow

        val screenModel = rememberScreenModel {
            ConnectAccountScreenModel(
                user = user,
                store = store,
                replyCentralRepository = replyCentralRepository
            )
        }

        // Navigate in response to events emitted by the screen model
        LaunchedEffect(Unit) {
            // Keyed on Unit, collection starts once and runs until Content leaves composition.
            screenModel.eventsFlow.onEach { event ->
                when (event) {
                    is ConnectAccountScreenModel.Events.NextScreen -> {
                        // Push keeps this screen beneath the next one on the stack.
                        navigator.push(TeachAiScreen(TeachAiScreen.Mode.TEACH))
                    }

                    is ConnectAccountScreenModel.Events.ReviewsDashboard -> {
                        navigator.push(ReplyCentralDashboardScreen())
                    }
                }
            }.collect()
        }

        ConnectAccountComposable(screenModel)
    }
}
