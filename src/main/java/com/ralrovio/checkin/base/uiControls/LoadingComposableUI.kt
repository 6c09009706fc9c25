/*
 * Fills whatever space it is given and centres one indeterminate progress indicator in the accent
 * colour. It takes no state and keeps spinning until it is removed from composition.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Spinner centred in the available space.
 */
@Composable
fun LoadingComposableUI() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFF626FF5))
    }
}
