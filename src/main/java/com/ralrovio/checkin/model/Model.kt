/*
 * Small UI model types: a holder for a composable, a text size and weight pair, status enums,
 * table column specs and the title/description pair that ToggleCard renders.
 */
package com.ralrovio.checkin.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

class CardWithScrollbarItem(val composable: @Composable () -> Unit) {
    /**
     * Each read returns the same lambda that was passed to the constructor.
     */
    val content: @Composable () -> Unit get() = composable
}

/**
 * Holds only a font size and a weight, defaulting to 14 sp and normal.
 */
data class CustomColors(val fontSize: TextUnit = 14.sp, val fontWeight: FontWeight = FontWeight.Normal)

enum class ErrorStatus { NONE, SUCCESS, FAIL }

enum class NotificationType { SUCCESS, ERROR }

enum class SmsNotificationBanner { SPECIAL }

data class TableColumn(val title: String, val width: Dp, val textSize: TextUnit)

data class ToggleItem(val title: String, val description: String)
