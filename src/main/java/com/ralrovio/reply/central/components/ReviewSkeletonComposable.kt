/*
 * Draws a loading placeholder built from SkeletonComposable blocks in one full-size column. The
 * column holds an optional header row, a row of two 160 by 25 dp bars and a row of two 300 by 100
 * dp blocks. When requireUserMenu is true, the header pairs two small bars with a working
 * UserMenu, so the menu is usable while the rest is still a placeholder. That menu reads several
 * composition locals with currentOrThrow, so the caller must provide them before this composable
 * runs.
 */
package com.ralrovio.reply.central.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.uiControls.SkeletonComposable
import com.ralrovio.checkin.base.user.uiControls.UserMenu

@Composable
fun ReviewSkeletonComposable(requireUserMenu: Boolean = true) {
    // With fillMaxSize and SpaceBetween, the first child sits at the top and the last at the
    // bottom. With the header shown, the bar row is placed between them; without it, the bar row
    // sits at the top and the block row at the bottom.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // When false, none of the header's locals are read, so the user-related locals are not
        // needed.
        if (requireUserMenu) {
            // SpaceBetween pushes the text placeholders to the start and the menu to the end of
            // the full-width row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 50.dp, top = 44.dp, end = 36.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Two 70 by 15 dp bars, stacked 10 dp apart.
                    repeat(2) {
                        SkeletonComposable {
                            Box(
                                modifier = Modifier
                                    .width(70.dp)
                                    .height(15.dp),
                            )
                        }
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The settings holder is read once, and its navigation lambdas are passed to
                    // the menu one by one.
                    val goToSettings = LocalGoToSettings.currentOrThrow
                    val pushChangeStore = goToSettings.pushChangeStore
                    val pushAccountSettings = goToSettings.pushAccountSettings
                    val pushStatusSettings = goToSettings.pushStatusSettings
                    val pushPrintingSettings = goToSettings.pushPrintingSettings
                    // Each currentOrThrow here throws if its local has no value. The two flags use
                    // plain current, so they only need a default. When LocalEnableTerminalSettings
                    // is false, goToTerminalSettings gets null instead of the lambda. The total
                    // store count is converted with toInt before it is passed.
                    UserMenu(
                        currentUser = LocalUser.currentOrThrow,
                        currentStore = LocalStore.currentOrThrow,
                        currentOrganization = LocalOrganization.currentOrThrow,
                        onLogout = LocalLogOut.currentOrThrow,
                        goToChangeStore = pushChangeStore,
                        goToAccountSettings = pushAccountSettings,
                        goToStatusSettings = pushStatusSettings,
                        goToPrintingSettings = pushPrintingSettings,
                        menuWidth = Dp.Unspecified,
                        menuHeight = Dp.Unspecified,
                        goToTerminalSettings = if (LocalEnableTerminalSettings.current) goToSettings.pushTerminalSettings else null,
                        totalStores = LocalTotalStores.currentOrThrow.toInt(),
                        appVersion = LocalAppVersion.currentOrThrow,
                        showStatusAutomation = LocalShowStatusAutomation.current,
                        onReportBug = LocalReportBug.currentOrThrow,
                    )
                }
            }
        }


        // The 20 dp top gap applies only below the header; without the header it is 0, so this row
        // starts at the column's top edge.
        Row(
            modifier = Modifier.padding(
                start = 50.dp,
                top = if (requireUserMenu) 20.dp else 0.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Two 160 by 25 dp bars, 5 dp apart, for a width of 325 dp plus the 50 dp start
            // padding.
            repeat(2) {
                SkeletonComposable {
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(25.dp),
                    )
                }
            }
        }


        // The 30 dp bottom padding keeps this last row off the bottom edge where SpaceBetween
        // places it.
        Row(
            modifier = Modifier
                .padding(start = 50.dp, top = 10.dp, end = 36.dp, bottom = 30.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two 300 by 100 dp blocks are 40 dp apart, so the row needs 640 dp plus 86 dp of
            // side padding.
            SkeletonComposable {
                Box(
                    modifier = Modifier
                        .width(300.dp)
                        .height(100.dp),
                )
            }
            SkeletonComposable {
                Box(
                    modifier = Modifier
                        .width(300.dp)
                        .height(100.dp),
                )
            }


        }
    }


}
