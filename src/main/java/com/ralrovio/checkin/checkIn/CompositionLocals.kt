/*
 * Declares the static composition local through which screens get the check-in repository. Reading
 * it with no provider above throws, so an entry point must provide one, as Main.kt does.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.checkIn.CheckInRepository

val LocalCheckInRepository: ProvidableCompositionLocal<CheckInRepository> =
    staticCompositionLocalOf<CheckInRepository> { error("Not Provided") }
