/*
 * Renders a banner row with a fixed SMS icon, the description and a circular arrow button. The
 * banner type only chooses the button's fill; the text and the background stay the same for every
 * type. The only interaction is the button, which calls onClick.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.model.SmsNotificationBanner

/**
 * Banner telling that SMS notifications are off, with [description] and a round button that
 * calls [onClick]. The SPECIAL type uses the accent colours.
 */
@Composable
fun SmsNotificationsDisabled(type: SmsNotificationBanner, description: String, onClick: () -> Unit) {
    // Any type other than SPECIAL falls back to the second fill colour.
    val accent = if (type == SmsNotificationBanner.SPECIAL) Color(0xFF626FF5) else Color(0xFF434343)
    // fillMaxSize makes the banner take all the space its parent offers, so the parent decides the
    // banner's size.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8FF), RoundedCornerShape(10.dp))
            .padding(horizontal = 30.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is loaded from a fixed resource path through svgResource, so callers cannot
        // swap it.
        Image(svgResource("icons/sms-icon.svg"), contentDescription = null, modifier = Modifier.size(40.dp))
        // weight(1f) gives the text the space between the icon and the button. Long descriptions
        // therefore wrap instead of pushing the button out of the row.
        Text(text = description, modifier = Modifier.weight(1f), color = Color(0xFF434343), fontSize = 18.sp)
        // Only this 44 dp circle takes clicks, not the whole banner.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(accent, CircleShape)
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = Color.White)
        }
    }
}
