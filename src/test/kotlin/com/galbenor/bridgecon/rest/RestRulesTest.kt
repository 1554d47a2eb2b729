package com.galbenor.bridgecon.rest

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHours.Rule
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.csv
import com.galbenor.bridgecon.core.rest.deadline
import com.galbenor.bridgecon.core.rest.deadlineDetail
import com.galbenor.bridgecon.core.rest.deadlineTitle
import com.galbenor.bridgecon.core.rest.dutyLine
import com.galbenor.bridgecon.core.rest.evaluate
import com.galbenor.bridgecon.core.rest.gridKinds
import com.galbenor.bridgecon.core.rest.reminders
import com.galbenor.bridgecon.core.rest.restHours
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

/** MLC 2006 / STCW A-VIII/1 rest rules on half-hour slots (slot 0 = 00:00 of day 1). */
class RestRulesTest {
    /** [days] days working the slots [from, to) of each day; the rest of every day is rest. */
    private fun daily(days: Int, from: Int, to: Int) =
        (0 until days).flatMap { d -> (d * 48 + from until d * 48 + to) }.toSet()

    private fun eval(work: Set<Int>, days: Int) =
        RestHours.evaluate(RestHours.Timeline(work, 0, days * 48), days * 48)

    @Test fun tenHoursInAny24() {
        // Work 06:00–20:00 leaves exactly 10 h in every 24 h, in one block.
        val fits = daily(3, 12, 40)
        assertEquals(emptyList<RestHours.Breach>(), eval(fits, 3).breaches)
        // A 30-minute call at 02:00 on day 2 cuts that to 9.5 h.
        val e = eval(fits + 52, 3)
        assertEquals(setOf(Rule.daily), e.breaches.map { it.rule }.toSet())
        assertEquals(9.5, e.breaches.minOf { it.found }, 0.0)
        assertEquals(10.0, e.rest24!!, 0.0)
        assertTrue(e.pendingWeekly)
    }

    @Test fun seventySevenHoursInSevenDays() {
        // 11 h rest a day makes 77 h in 7 days; 10.5 h a day passes each day but not the week.
        assertEquals(emptyList<RestHours.Breach>(), eval(daily(8, 12, 38), 8).breaches)
        val e = eval(daily(8, 12, 39), 8)
        assertEquals(setOf(Rule.weekly), e.breaches.map { it.rule }.toSet())
        assertEquals(73.5, e.breaches.minOf { it.found }, 0.0)
        assertEquals(73.5, e.rest7d!!, 0.0)
        assertFalse(e.pendingWeekly)
    }

    @Test fun twoPeriodsOneOfSixHours() {
        // 12 h of rest a day, but in three 4-hour periods.
        val work = (0 until 3 * 48).filter { (it / 8) % 2 == 1 }.toSet()
        assertEquals(setOf(Rule.split), eval(work, 3).breaches.map { it.rule }.toSet())
        // 6 h + 4 h is allowed.
        val sixAndFour = (0 until 3 * 48).filter { it % 48 in 12..23 || it % 48 in 32..47 }.toSet()
        assertEquals(emptyList<RestHours.Breach>(), eval(sixAndFour, 3).breaches)
    }

    @Test fun fourteenHoursBetweenRests() {
        // Rest to 10:00, then 14.5 h of work to 00:30.
        val e = eval((20 until 49).toSet(), 2)
        val interval = e.breaches.single { it.rule == Rule.interval }
        assertEquals(14.5, interval.found, 0.0)
        assertEquals(20, interval.from)
        assertEquals(49, interval.to)
    }

    @Test fun watchTemplatesKeepTheRules() {
        for (w in RestHours.Watch.entries) {
            val work = (0 until 8).flatMap { d -> w.spans.flatMap { it.map { slot -> d * 48 + slot } } }.toSet()
            assertEquals(w.name, emptyList<RestHours.Breach>(), eval(work, 8).breaches)
        }
        assertEquals("Watch 00–04 / 12–16", RestHours.Watch.zeroFour.title())
        assertEquals("Watch 06–12 / 18–24", RestHours.Watch.sixOnSecond.title())
    }

    private val day0 = Instant.parse("2026-03-02T00:00:00Z").epochSecond.toDouble()
    private val slot0 = RestHours.slot(day0)
    private fun store(hoursIn: Double) =
        RestHoursStore(RestHoursStore.Saved(start = slot0), { 0 }, day0 + hoursIn * 3600)

    @Test fun deadlineFromTheLiveLog() {
        // Rested for two days, on duty at 06:00 on the third.
        val s = store(54.0)
        s.startWork()
        val d = s.deadline!!
        // Working on past 20:00 leaves less than 10 h rest in 24 h (and 14 h since the last rest).
        assertEquals(slot0 + 96 + 40, d.restBy)
        assertEquals(Rule.daily, d.rule)
        assertEquals(10.0, d.restFor, 0.0)
        assertEquals("Start rest by 20:00 — in 14 h", s.deadlineTitle(d))
        assertEquals("Then rest at least 10.0 h without a break · rule: 24 h total", deadlineDetail(d))
        s.setNow(day0 + (54.0 + 2.0 + 40.0 / 60) * 3600)
        assertEquals("On duty since 06:00 · 2 h 40 min", s.dutyLine(s.now))
        s.setReminders(true)
        assertEquals(
            listOf("rest.due.60" to day0 + 67 * 3600.0, "rest.due.15" to day0 + 67.75 * 3600),
            s.reminders(s.now).map { it.id to it.fire },
        )
        // Ended at 08:40, the stretch is booked to 09:00; off duty the line warns for starting now.
        s.endWork()
        s.setNow(day0 + 57 * 3600.0)
        assertEquals(6.0, s.restHours(slot0 + 96)!!, 0.0)
        assertEquals("If you start work now: rest by 20:00", s.deadlineTitle(s.deadline!!))
    }

    @Test fun anOldBreachDoesNotRaiseTheRestAsked() {
        // Twenty hours of work on day 1 broke the daily rule; rested since, on duty at 06:00 on day 4.
        val s = store(78.0)
        s.mark(slot0..slot0 + 39, RestHoursStore.Mark.work)
        s.startWork()
        assertEquals(10.0, s.deadline!!.restFor, 0.0)
    }

    @Test fun drillCountsAsWorkAndCsvMarksIt() {
        val s = store(26.0)
        s.startDrill()
        s.setNow(day0 + 27 * 3600.0)
        s.endDrill()
        s.mark(slot0 + 60..slot0 + 63, RestHoursStore.Mark.work)
        // Work booked ahead of now is planned (P).
        assertEquals("DD" + ".".repeat(6) + "PPPP..", s.gridKinds(slot0 + 48).substring(4, 18))
        // Up to now (03:00 on day 2): 3 h of which 1 h was drill.
        assertEquals(2.0, s.restHours(slot0 + 48)!!, 0.0)
        assertEquals(24.0, s.restHours(slot0)!!, 0.0)
        val lines = s.csv(listOf(slot0, slot0 + 48)).trimEnd().lines()
        assertEquals(4, lines.size)
        assertTrue(lines[0].startsWith("Date (ship's time UTC),00:00,00:30"))
        val row = lines[2].split(",")
        assertEquals(50, row.size)
        assertEquals(listOf("2026-03-03", "", "", "", "", "D", "D", ""), row.take(8))
        assertEquals(listOf("W", "W", "W", "W"), row.subList(13, 17))
        assertEquals("2.0", row.last())
        assertEquals("24.0", lines[1].split(",").last())
    }
}
