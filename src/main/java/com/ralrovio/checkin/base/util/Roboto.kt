/*
 * Holds one single-weight font family per Roboto file, loaded by resource path, so text picks a
 * weight by choosing a family. Each family is built once, when the object is first used.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

object Roboto {
    val regular = FontFamily(Font("fonts/Roboto-Regular.ttf", FontWeight.Normal))
    val light = FontFamily(Font("fonts/Roboto-Light.ttf", FontWeight.Light))
    val medium = FontFamily(Font("fonts/Roboto-Medium.ttf", FontWeight.Medium))
    val bold = FontFamily(Font("fonts/Roboto-Bold.ttf", FontWeight.Bold))
}
