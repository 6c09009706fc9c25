/*
 * Draws the review dashboard's toolbar and two popups, one for automation settings and one for
 * review analytics. ToolbarRow and the popups keep no filter state. Each click hands the caller a
 * whole new selection or a new date range, and the caller passes the chosen values back in to draw
 * the chips. Every filter chip uses the same pill-shaped chip, and the analytics popup turns a
 * chosen period into a DateFilter measured from the system clock at click time. ConfigStore keeps
 * an unsaved draft that reaches the caller only through onSave.
 */
package com.ralrovio.reply.central.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.review.ReviewAnalytic
import com.adcentral.client.model.review.ReviewAnalyticEntry
import com.adcentral.client.model.review.ReviewBehaviourType
import com.adcentral.client.model.review.ReviewReviewTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

/**
 * Shared accent for chip fills, chip borders, unselected chip text and the analytics bars.
 */
private val ToolbarAccent = Color(0xFF626FF5)

/**
 * Review type and star filters (each click emits the whole new selection), the page name and the
 * analytics and settings buttons.
 */
@Composable
fun ToolbarRow(
    onSelectReviewType: (List<ReviewReviewTypes>) -> Unit,
    selectedReviewTypesFilter: List<ReviewReviewTypes>,
    selectedStarsFilter: List<Int>,
    onSelectStarsFilter: (List<Int>) -> Unit,
    storeName: String,
    onOpenAnalyticsModal: () -> Unit,
    openSettingsModal: () -> Unit,
    customBehaviourType: ReviewBehaviourType?,
) {
    // SpaceBetween pins the filter chips to the left edge and the store name and buttons to the
    // right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // One chip per enum entry, in declaration order, whatever order the selection list
            // holds.
            ReviewReviewTypes.entries.forEach { type ->
                val selected = type in selectedReviewTypesFilter
                DashboardFilterChip(
                    text = when (type) {
                        // The INTERNAL label depends on the behaviour type: CPR gets the CPR
                        // string, and any other value, null included, gets the website string.
                        ReviewReviewTypes.INTERNAL -> stringResource(
                            if (customBehaviourType == ReviewBehaviourType.CPR) AR.strings.cpr else AR.strings.website
                        )
                        ReviewReviewTypes.SOCIAL_MEDIA -> stringResource(AR.strings.google)
                    },
                    selected = selected,
                ) {
                    // Toggling either removes the type or appends it at the end, so the emitted
                    // list keeps click order and is not sorted.
                    onSelectReviewType(if (selected) selectedReviewTypesFilter - type else selectedReviewTypesFilter + type)
                }
            }
            Spacer(Modifier.width(12.dp))
            (1..5).forEach { star ->
                val selected = star in selectedStarsFilter
                DashboardFilterChip(text = "$star ★", selected = selected) {
                    // Stars are sorted on add. With [2, 5] selected, tapping 3 emits [2, 3, 5],
                    // and tapping 5 then emits [2, 3]. Removal keeps the existing order.
                    onSelectStarsFilter(if (selected) selectedStarsFilter - star else (selectedStarsFilter + star).sorted())
                }
            }
        }
        // Both buttons only call back to the caller; neither opens a popup itself.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = storeName, color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.medium)
            TableButton(onClick = onOpenAnalyticsModal, text = stringResource(AR.strings.analytics), icon = "icons/checked-ul-icon.svg")
            TableButton(onClick = openSettingsModal, text = stringResource(AR.strings.automation_settings), icon = "icons/edit-grade-icon.svg")
        }
    }
}

/**
 * A pill toggle: accent fill with white text when selected, and a white fill with accent text
 * otherwise.
 */
@Composable
private fun DashboardFilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Modifier order matters here. The clip comes before the background so the fill is rounded,
    // and clickable comes before padding so taps on the padding count too. RoundedCornerShape(50)
    // means 50 percent corners, which gives a full pill at any size.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) ToolbarAccent else Color.White)
            .border(1.dp, ToolbarAccent, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) {
        Text(text = text, color = if (selected) Color.White else ToolbarAccent, fontSize = 14.sp, fontFamily = Roboto.medium)
    }
}

/** Chooses between fully automated replies and approving each reply; saved only on save. */
@Composable
fun ConfigStore(
    isFullyAutomated: Boolean,
    onClose: () -> Unit,
    onSave: (isFullAutomation: Boolean) -> Unit,
    show: Boolean,
) {
    // Dismissing the popup calls onClose, just as Cancel does, so the draft is dropped.
    PopupUI(show = show, onDismiss = onClose, width = 560.dp, height = 330.dp) {
        // The draft choice resets to isFullyAutomated whenever that value changes, so a newly
        // passed setting overwrites an unsaved click.
        var fullAutomation by remember(isFullyAutomated) { mutableStateOf(isFullyAutomated) }
        Column(modifier = Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(text = stringResource(AR.strings.automation_settings), color = Color(0xFF434343), fontSize = 21.sp, fontFamily = Roboto.bold)
            // Both options read the same Boolean, one of them negated, so exactly one radio is
            // ever filled.
            ConfigOption(stringResource(AR.strings.full_automation), fullAutomation) { fullAutomation = true }
            ConfigOption(stringResource(AR.strings.approve_each_reply), !fullAutomation) { fullAutomation = false }
            // The weighted spacer takes the leftover height and pushes the buttons to the bottom.
            Spacer(Modifier.weight(1f))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)) {
                // Cancel only closes; the draft is never reported.
                TableButton(onClick = onClose, text = stringResource(MR.strings.cancel))
                // This is the only path by which the chosen value leaves the popup.
                TableButton(onClick = { onSave(fullAutomation) }, text = stringResource(AR.strings.save_changes), isPrimary = true)
            }
        }
    }
}

/**
 * The whole row is the click target, not just the icon.
 */
@Composable
private fun ConfigOption(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null content description; the label text next to it carries the meaning.
        Image(
            painter = svgResource(if (selected) "icons/radio-selected-icon.svg" else "icons/radio-icon.svg"),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Text(text = text, color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular)
    }
}

/** Review analytics for a period; picking a period asks for that range. */
@Composable
fun ReviewsStats(
    show: Boolean,
    onDismiss: () -> Unit,
    reviewAnalytics: ReviewAnalytic,
    analyticsDateSelected: DateFilter,
    onDateSelected: (DateFilter) -> Unit,
) {
    PopupUI(show = show, onDismiss = onDismiss, width = 760.dp, height = 620.dp) {
        // The column scrolls because six sections plus the header can be taller than the popup's
        // fixed 620 dp height.
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(AR.strings.analytics), color = Color(0xFF434343), fontSize = 21.sp, fontFamily = Roboto.bold)
                TableButton(onClick = onDismiss, text = stringResource(AR.strings.close))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip counts as selected when its filter equals the current DateFilter's
                // filter; the stored range is not compared.
                periods.forEach { (filter, label) ->
                    DashboardFilterChip(text = stringResource(label), selected = analyticsDateSelected.filter == filter) {
                        // The range is built at click time, so clicking the already selected chip
                        // emits a fresh range that ends on the current day.
                        onDateSelected(dateFilterOf(filter))
                    }
                }
            }
            Text(
                text = stringResource(AR.strings.total_reviews) + ": " + reviewAnalytics.totalReviews,
                color = Color(0xFF434343),
                fontSize = 18.sp,
                fontFamily = Roboto.medium,
            )
            AnalyticsSection(AR.strings.waiting, reviewAnalytics.waiting)
            AnalyticsSection(AR.strings.book_visit, reviewAnalytics.bookVisit)
            AnalyticsSection(AR.strings.reviews_trend, reviewAnalytics.reviewsTrend)
            AnalyticsSection(AR.strings.best_reviews, reviewAnalytics.bestReviews)
            AnalyticsSection(AR.strings.method, reviewAnalytics.method)
            AnalyticsSection(AR.strings.distribution, reviewAnalytics.distribution)
        }
    }
}

/** One titled block of label / value rows, each with a bar relative to the largest value. */
@Composable
private fun AnalyticsSection(title: StringResource, entries: List<ReviewAnalyticEntry>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = stringResource(title), color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.bold)
        // Bar scale: the largest value, or 1 when the list is empty or no value is above zero, so
        // the division below never divides by zero.
        val max = entries.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1
        entries.forEach { entry ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(text = entry.label, modifier = Modifier.width(160.dp), color = Color(0xFF434343), fontSize = 14.sp, fontFamily = Roboto.regular)
                // Bar width is 320 * value / max in whole dp, truncated by integer division and
                // raised to at least 2 dp. For example, value 3 with max 8 gives 960 / 8 = 120 dp,
                // value 0 gives 0 and is raised to 2 dp, and the largest value gets the full 320
                // dp.
                Box(
                    modifier = Modifier
                        .width((320 * entry.value / max).coerceAtLeast(2).dp)
                        .height(12.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(ToolbarAccent),
                )
                Text(text = entry.value.toString(), color = Color(0xFF434343), fontSize = 14.sp, fontFamily = Roboto.medium)
            }
        }
    }
}

/**
 * Chips appear in this order, each filter paired with its label resource.
 */
private val periods = listOf(
    SearchFilters.ALL_TIME to AR.strings.period_all_time,
    SearchFilters.TODAY to AR.strings.period_today,
    SearchFilters.LAST_7_DAYS to AR.strings.period_last_7_days,
    SearchFilters.LAST_30_DAYS to AR.strings.period_last_30_days,
)

/** From the start of the period's first day to the end of today, as the model's default range. */
private fun dateFilterOf(filter: SearchFilters): DateFilter {
    // Both the zone and today come from the device, and the same zone turns both ends of the range
    // into instants.
    val timeZone = TimeZone.currentSystemDefault()
    val today = Clock.System.now().toLocalDateTime(timeZone).date
    // ALL_TIME, and any filter not listed, falls to the else branch, which starts at a fixed early
    // calendar day.
    val firstDay = when (filter) {
        SearchFilters.TODAY -> today
        // Subtracting 6 rather than 7 counts today as one of the seven days. On the 10th,
        // LAST_7_DAYS starts at the start of the 4th; LAST_30_DAYS likewise goes back 29 days.
        SearchFilters.LAST_7_DAYS -> today.minus(6, DateTimeUnit.DAY)
        SearchFilters.LAST_30_DAYS -> today.minus(29, DateTimeUnit.DAY)
        else -> LocalDate(1999, 1, 1)
    }
    // The end is the start of today plus one day less one millisecond, which on a 24-hour day is
    // the last millisecond before the next day begins.
    return DateFilter(
        filter,
        firstDay.atStartOfDayIn(timeZone),
        today.atStartOfDayIn(timeZone).plus(1.days - 1.milliseconds),
    )
}
