/*
 * Shared values for the check-in screens: the settings navigation callbacks, the composition
 * locals through which a host passes the current store, user, organization, actions and flags, and
 * small formatting helpers. All locals are static, so providing a new value recomposes everything
 * under the provider, not only the readers.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import kotlinx.datetime.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The host program's settings screens, opened from the user menu.
 */
class GoToSettings(
    val pushChangeStore: () -> Unit,
    val pushAccountSettings: () -> Unit,
    val pushStatusSettings: () -> Unit,
    val pushPrintingSettings: () -> Unit,
    val pushTerminalSettings: () -> Unit
)

// Nullable so Voyager's currentOrThrow can read them; null means not provided.
val LocalStore: ProvidableCompositionLocal<Store?> = staticCompositionLocalOf { null }
val LocalUser: ProvidableCompositionLocal<User?> = staticCompositionLocalOf { null }
val LocalOrganization: ProvidableCompositionLocal<Organization?> = staticCompositionLocalOf { null }
val LocalGoToSettings: ProvidableCompositionLocal<GoToSettings?> = staticCompositionLocalOf { null }
val LocalLogOut: ProvidableCompositionLocal<(() -> Unit)?> = staticCompositionLocalOf { null }
val LocalReportBug: ProvidableCompositionLocal<(() -> Unit)?> = staticCompositionLocalOf { null }
val LocalAppVersion: ProvidableCompositionLocal<String?> = staticCompositionLocalOf { null }
val LocalTotalStores: ProvidableCompositionLocal<Int?> = staticCompositionLocalOf { null }
/**
 * Unlike the locals above, these two are non-null with a false default, so a screen outside any
 * provider reads them as off.
 */
val LocalEnableTerminalSettings: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
val LocalShowStatusAutomation: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** Formats in the system time zone with a java.time pattern, e.g. "MM/dd/yyyy - hh:mm a". */
fun Instant.customFormat(pattern: String): String =
    DateTimeFormatter.ofPattern(pattern, Locale.US)
        .format(java.time.Instant.ofEpochMilli(toEpochMilliseconds()).atZone(ZoneId.systemDefault()))

/**
 * Locale.US keeps a dot as the separator whatever the system locale. For example, 3.14159f gives
 * "3.14" and 1f gives "1.00".
 */
fun Float.format2Decimals(): String? = String.format(Locale.US, "%.2f", this)
