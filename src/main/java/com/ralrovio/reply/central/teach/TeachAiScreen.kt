/*
 * Runs the teach-AI flow as a Voyager screen. It builds a TeachAiScreenModel once from the store,
 * the repository and the chosen mode, and passes it to TeachAiComposable to draw. It also listens
 * to the model's events, so an OnNextScreen event pushes the reply central dashboard.
 */
package com.ralrovio.reply.central.teach

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reply.central.dashboard.ReplyCentralDashboardScreen
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TeachAiScreen(val mode: Mode) : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two TeachAiScreens keep separate screen
     * models.
     */
    override val key = uniqueScreenKey

    enum class Mode {TEACH, SETUP, FINALIZE}
    enum class ReplyMethod {AUTO_GENERATION, FULLY_AUTOMATED}

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val navigator = LocalNavigator.currentOrThrow
        val replyCentralRepository = LocalReplyCentralRepository.current
        // The model is created only on first composition, so later store or repository values are
        // not picked up.
        val model = rememberScreenModel {
            TeachAiScreenModel(store = store, mode = mode, replyCentralRepository = replyCentralRepository)
        }
        // Keyed on Unit, collection starts once on entering composition and is cancelled on
        // leaving it.
        LaunchedEffect(Unit) {
            model.eventsFlow.onEach { event ->
                when(event) {
                    is TeachAiScreenModel.Events.OnNextScreen -> navigator.push(ReplyCentralDashboardScreen())
                }
            }.collect()
        }
        TeachAiComposable(screenModel = model)
    }
}
