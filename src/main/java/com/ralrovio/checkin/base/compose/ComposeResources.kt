/*
 * Thin wrappers over Compose for Desktop resource and pointer APIs, so other files reach them in
 * one place without the deprecation and opt-in markers. imageResource decodes a path once and
 * keeps the bitmap until the path changes. LocalScrollbarStyle is the foundation local itself, not
 * a copy, so providing or reading either name means the same value.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.useResource
import androidx.compose.ui.input.pointer.onPointerEvent as composeOnPointerEvent

/** A classpath image as a painter: .svg and .xml as vectors, other files (.png) as bitmaps. */
@Suppress("DEPRECATION")
@Composable
fun svgResource(fileName: String): Painter = painterResource(fileName)

/** A classpath raster image. */
@Suppress("DEPRECATION")
@Composable
fun imageResource(path: String): ImageBitmap = remember(path) { useResource(path, ::loadImageBitmap) }

/**
 * Only forwards to the experimental onPointerEvent with the same arguments. The opt-in here spares
 * callers from declaring it, and the default pass is Main.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.onPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: AwaitPointerEventScope.(event: PointerEvent) -> Unit
): Modifier = composeOnPointerEvent(eventType, pass, onEvent)

val LocalScrollbarStyle: ProvidableCompositionLocal<ScrollbarStyle> = androidx.compose.foundation.LocalScrollbarStyle
