/*
 * Shows an account button with a dropdown of navigation entries. A local expanded flag opens the
 * menu when the button is clicked and closes it on dismiss or after any entry is chosen. Each
 * entry closes the menu before calling its callback. The menu's header repeats the user, store and
 * organization, and its footer shows appVersion.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User

/**
 * Button showing the signed-in user and store; it opens a menu whose entries call the given
 * callbacks. The terminal entry shows only with a callback.
 */
@Composable
fun UserMenu(
    currentUser: User,
    currentStore: Store,
    currentOrganization: Organization,
    onLogout: () -> Unit,
    goToChangeStore: () -> Unit,
    goToAccountSettings: () -> Unit,
    goToStatusSettings: () -> Unit,
    goToPrintingSettings: () -> Unit,
    menuWidth: Dp = Dp.Unspecified,
    menuHeight: Dp = Dp.Unspecified,
    goToTerminalSettings: (() -> Unit)? = null,
    totalStores: Int,
    appVersion: String,
    showStatusAutomation: Boolean = false,
    onReportBug: () -> Unit
) {
    // Plain remember, not saveable, so the menu starts closed again after the composable leaves
    // and re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    // Falls back to the id when the user has no email. Both the avatar initial and the name labels
    // use this value.
    val userName = currentUser.email ?: currentUser.id
    // The Box makes the dropdown anchor to the button row.
    Box {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { expanded = true }
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(32.dp).background(Color(0xFF626FF5), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Uses the first character, upper-cased; an empty name leaves the circle blank.
                Text(userName.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.W600)
            }
            Column {
                Text(userName, color = Color(0xFF434343), fontSize = 14.sp, fontWeight = FontWeight.W500)
                Text(currentStore.name, color = Color(0xFF777777), fontSize = 12.sp)
            }
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = Color(0xFF434343))
        }
        // With the default Dp.Unspecified width and height, the menu sizes to its entries and has
        // no height cap.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(menuWidth).heightIn(max = menuHeight)
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(userName, fontSize = 14.sp, fontWeight = FontWeight.W600)
                Text("${currentStore.name} (#${currentStore.id})", fontSize = 12.sp, color = Color(0xFF777777))
                Text("Organization #${currentOrganization.id}", fontSize = 12.sp, color = Color(0xFF777777))
            }
            Divider()
            // A helper so that every entry sets expanded to false before running its action; the
            // menu closes whatever the action then does.
            val entry: @Composable (String, () -> Unit) -> Unit = { label, action ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    action()
                }) {
                    Text(label, fontSize = 14.sp)
                }
            }
            // totalStores appears only in the label; the entry is shown for any count, including 0
            // or 1.
            entry("Change store ($totalStores)", goToChangeStore)
            entry("Account settings", goToAccountSettings)
            // showStatusAutomation changes only the label; the same callback runs either way.
            entry(if (showStatusAutomation) "Status & automation settings" else "Status settings", goToStatusSettings)
            entry("Printing settings", goToPrintingSettings)
            // The terminal entry is added only for a non-null callback, and the other entries keep
            // their fixed order around it.
            goToTerminalSettings?.let { entry("Terminal settings", it) }
            entry("Report a problem", onReportBug)
            entry("Log out", onLogout)
            Divider()
            Text(
                "Version $appVersion",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                fontSize = 11.sp,
                color = Color(0xFF999999)
            )
        }
    }
}
