package com.galbenor.bridgecon.core.rest

import com.galbenor.bridgecon.core.eta.Passage
import kotlin.math.max

/** A translator: takes an English key with %@ / %lld placeholders and its arguments. */
typealias Tr = (String, List<Any>) -> String

// ── Formatted text (language-dependent) ──

/** The top status capsule: the verdict plus its colour. */
fun RestHoursStore.status(e: RestHours.Evaluation, tr: Tr = English): Pair<String, RestTone> {
    // Slots are 30 minutes, so 48 slots are 24 h. The test keeps actual breaches ending no more
    // than 96 slots (48 h) before now. For example, with nowSlot 200, a breach counts if it ends
    // at slot 104 or later.
    val last48 = e.breaches.filter { !it.planned && it.to + 48 >= nowSlot - 48 }
    return when {
        last48.isNotEmpty() -> tr("Breach in last 48 h", emptyList()) to RestTone.alert
        e.breaches.any { it.planned } -> tr("Plan breaks a rule", emptyList()) to RestTone.accent
        else -> tr("Within the rules", emptyList()) to RestTone.go
    }
}

/** The Rest-24 h value, or a dash when there is none. */
fun rest24Value(e: RestHours.Evaluation): String =
    e.rest24?.let { f1(it) } ?: "—"

/** The big-ring footnote. */
fun RestHoursStore.ringClock(tr: Tr = English): String =
    tr("%@ ship's time · %@", listOf(shipTime(nowSlot), offsetLabel))

/** The three-band strip. */
fun RestHoursStore.band(e: RestHours.Evaluation, d: RestHours.Deadline?, tr: Tr = English): List<Pair<String, String>> {
    val restToday = e.rest24?.let { "${f1(it)} h" } ?: "—"
    // A missing 7-day figure reads as text rather than a dash.
    val week = e.rest7d?.let { "${f1(it)} h" } ?: tr("after 7 days", emptyList())
    val late = if (onDutyNow) tr("REST BY", emptyList()) else tr("IF WORK NOW", emptyList())
    val nextRest: String = when {
        d == null -> "—"
        // A deadline at or before the current slot reads "now" rather than a past time.
        d.restBy <= nowSlot -> tr("now", emptyList())
        else -> shipTime(d.restBy)
    }
    return listOf(tr("REST 24 H", emptyList()) to restToday, tr("REST 7 DAYS", emptyList()) to week, late to nextRest)
}

// ── Live duty / drill / deadline ────────────────────────────────

private fun minutesSince(since: Double, realNow: Double): Double =
    max(0L, ((realNow - since) / 60.0).toLong()) / 60.0

/** "Drill / call-out since 14:02 · 10 min". */
fun RestHoursStore.drillLine(realNow: Double, tr: Tr = English): String? {
    val s = drillSince ?: return null
    // minutesSince returns hours cut down to whole minutes, with no negatives. For example, 4000 s
    // gives 66 min, which is 1.1 h.
    return tr("Drill / call-out since %@ · %@",
        listOf(shipTime(RestHours.slot(s)), Passage.duration(minutesSince(s, realNow), tr)))
}

/** "On duty since 06:00 · 6 h 40 min". */
fun RestHoursStore.dutyLine(realNow: Double, tr: Tr = English): String? {
    val s = liveStart ?: return null
    return tr("On duty since %@ · %@",
        listOf(shipTime(RestHours.slot(s)), Passage.duration(minutesSince(s, realNow), tr)))
}

/** Lateness for a deadline in effect right now. */
fun RestHoursStore.isLate(d: RestHours.Deadline): Boolean = onDutyNow && d.restBy <= nowSlot

/** "Start rest by 16:40 — in 38 minutes" etc. Ship's time. */
fun RestHoursStore.deadlineTitle(d: RestHours.Deadline, tr: Tr = English): String {
    val onDuty = onDutyNow
    // Each slot is 30 minutes, so the result is always a multiple of 30. For example, restBy three
    // slots ahead gives 90 minutes.
    val remaining = (d.restBy - nowSlot) * 30  // minutes
    val time = shipTime(d.restBy)
    return when {
        // This order matters. Lateness is checked before the off-duty case, because isLate already
        // requires being on duty.
        isLate(d) -> tr("Rest now", emptyList())
        !onDuty -> tr("If you start work now: rest by %@", listOf(time))
        // The countdown shows only for a deadline less than a day ahead. Passage.duration takes
        // hours, so 90 minutes is passed as 1.5.
        remaining in 1 until 1440 ->
            tr("Start rest by %@ — in %@", listOf(time, Passage.duration(remaining / 60.0, tr)))
        else -> tr("Start rest by %@", listOf(time))
    }
}

/** "Then rest at least 9 h without a break · rule: 24 h total". */
fun deadlineDetail(d: RestHours.Deadline, tr: Tr = English): String =
    tr("Then rest at least %@ h without a break · rule: %@", listOf(f1(d.restFor), d.rule.short(tr)))

// ── Breaches ─────────────────────────────────────────────────────

/** A breach's title, built around the measured figure. */
fun breachTitle(b: RestHours.Breach, tr: Tr = English): String = when (b.rule) {
    RestHours.Rule.daily -> tr("Only %@ h rest in 24 h", listOf(f1(b.found)))
    RestHours.Rule.weekly -> tr("Only %@ h rest in 7 days", listOf(f1(b.found)))
    RestHours.Rule.split -> tr("Rest split up — two largest %@ h", listOf(f1(b.found)))
    RestHours.Rule.interval -> tr("%@ h between rests", listOf(f1(b.found)))
}

/** Title prefixed PLANNED for plan-only breaches. */
fun breachHeading(b: RestHours.Breach, tr: Tr = English): String =
    if (b.planned) tr("Planned · %@", listOf(breachTitle(b, tr))) else breachTitle(b, tr)

/** "Window from Mon 13 May 04:00 · needs 10 h". */
fun RestHoursStore.breachDetail(b: RestHours.Breach, tr: Tr = English): String {
    val anchor = shipTime(b.from, "EEE d MMM HH:mm")
    return when (b.rule) {
        RestHours.Rule.daily, RestHours.Rule.weekly, RestHours.Rule.split ->
            tr("Window from %@ · needs %lld h", listOf(anchor, b.required.toLong()))
        RestHours.Rule.interval ->
            tr("From %@ · no more than 14 h", listOf(anchor))
    }
}

// ── The week ─────────────────────────────────────────────────────

/** One day's rest hours, for its card. */
fun RestHoursStore.dayRest(day: Int, none: String = "—"): String {
    val rest = restHours(day) ?: return none
    return f1(rest)
}

/** True for a day under 10 h rest that is settled (48 slots behind the now line)
 *  and that the record actually covers. */
fun RestHoursStore.isShortDay(day: Int): Boolean =
    (restHours(day) ?: 24.0) < 10.0 && day + 48 <= nowSlot && day >= start

/** The card header: "<hours> h rest" or "not kept". */
fun RestHoursStore.dayCardRest(day: Int, tr: Tr = English): String {
    val rest = restHours(day)
    return rest?.let { tr("%@ h rest", listOf(f1(it))) } ?: tr("not kept", emptyList())
}

/** One sentence per recorded day, or a note when nothing is recorded. */
fun RestHoursStore.weekSummary(tr: Tr = English): String {
    val parts = days.mapNotNull { d ->
        val r = restHours(d) ?: return@mapNotNull null
        tr("%@: %@ hours rest", listOf(shipTime(d, "EEEE d"), f1(r)))
    }
    // Days with no record are left out. The sentences are joined without a final full stop.
    return if (parts.isEmpty()) tr("Nothing recorded this week", emptyList()) else parts.joinToString(". ")
}

// ── Editor helpers (pure) ────────────────────────────────────────

/** The slot grid's characters for the 48 slots from the given one.
 *  '-' = before the record, '.' = rest, 'D' = drill, 'P' = planned work, 'W' = work. */
fun RestHoursStore.gridKinds(day: Int): String {
    return (0 until 48).map { s ->
        val slot = day + s
        // The first match wins. Slots before the record show as '-', and any rest slot shows '.'.
        // A drill shows 'D' even if it is in the future, and 'P' marks only non-drill work after
        // now.
        when {
            slot < start -> '-'
            !isWork(slot) -> '.'
            isDrill(slot) -> 'D'
            slot > nowSlot -> 'P'
            else -> 'W'
        }
    }.joinToString("")
}

/** A slot's time of day: 0 → "00:00", 17 → "08:30". */
fun slotClock(n: Int): String = "${two((n / 2) % 24)}:${two((n % 2) * 30)}"

/** "4 hours"; "The end must be after the start" for an empty range. */
fun rangeHours(from: Int, to: Int, tr: Tr = English): String =
    if (to > from) tr("%@ hours", listOf(f1((to - from) / 2.0))) else tr("The end must be after the start", emptyList())

/** A stroke's readout: ("Work 14:00–16:00", "2 h"). Both ends on the ship's clock. */
fun RestHoursStore.strokeReadout(range: IntRange, mark: RestHoursStore.Mark, tr: Tr = English): Pair<String, String> {
    val kind = when (mark) {
        RestHoursStore.Mark.work -> tr("Work", emptyList())
        RestHoursStore.Mark.drill -> tr("Drill", emptyList())
        RestHoursStore.Mark.rest -> tr("Rest", emptyList())
    }
    // The range includes both ends, and the end time is the close of its last slot. For example,
    // slots 28…31 give 4 slots, so 2 h, 14:00–16:00.
    val span = range.last - range.first + 1
    return tr("%@ %@–%@", listOf(kind, shipTime(range.first), shipTime(range.last + 1))) to
        tr("%@ h", listOf(f1(span / 2.0)))
}

/** Toast wording for the copy flow. */
fun RestHoursStore.copiedToast(day: Int, tr: Tr = English): String =
    tr("Copied %@", listOf(shipTime(day, "EEE d")))

/**
 * Only a count of exactly 1 drops the number; zero uses the plural wording.
 */
fun pastedToast(count: Int, tr: Tr = English): String =
    if (count == 1) tr("Pasted", emptyList()) else tr("Pasted to %lld days", listOf(count.toLong()))

/** The watch's toast wording. */
fun watchToast(w: RestHours.Watch, count: Int, tr: Tr = English): String =
    if (count == 1) w.title(tr) else tr("%@ · %lld days", listOf(w.title(tr), count.toLong()))
