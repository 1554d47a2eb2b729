/*
 * Checks JournalFigures, JournalDocument and JournalReminder date arithmetic in a fixed zone, so
 * local midnight, Monday-to-Sunday weeks and calendar-day counts don't depend on the machine
 * running the tests. Each time is written as local wall-clock text and turned into epoch seconds
 * by t.
 */
package com.galbenor.bridgecon.journal

import com.galbenor.bridgecon.core.journal.Contract
import com.galbenor.bridgecon.core.journal.JournalDocument
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.JournalReminder
import com.galbenor.bridgecon.core.journal.WaterLog
import com.galbenor.bridgecon.core.journal.Workout
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JournalFiguresTest {
    /**
     * Asia/Manila keeps one offset all year, so no daylight-saving change falls inside these
     * dates.
     */
    private val zone = ZoneId.of("Asia/Manila")
    private fun t(s: String) = LocalDateTime.parse(s).atZone(zone).toEpochSecond().toDouble()

    @Test fun waterCountsFromLocalMidnight() {
        val drinks = listOf(WaterLog(date = t("2026-03-04T23:40"), millilitres = 500),
            WaterLog(date = t("2026-03-05T00:10"), millilitres = 250), WaterLog(date = t("2026-03-05T07:00"), millilitres = 330))
        // The 23:40 drink on the 4th falls before local midnight, so 250 + 330 = 580 ml counts for
        // the 5th.
        val water = JournalFigures.todayWater(drinks, t("2026-03-05T08:00"), zone)
        assertEquals(580, water)
        // 580 ml of 2,000 ml is 29%.
        assertEquals(29, JournalFigures.waterPercent(water, 2000))
        assertEquals(500, JournalFigures.todayWater(drinks, t("2026-03-04T23:59"), zone))
        // With a goal of 0 the result is 580 × 100, as if the goal were 1 ml.
        assertEquals(58000, JournalFigures.waterPercent(water, 0))
    }

    @Test fun weekRunsMondayToSunday() {
        val w = listOf(Workout(date = t("2026-03-01T20:00"), minutes = 40), // Sunday before
            Workout(date = t("2026-03-02T06:00"), minutes = 30), Workout(date = t("2026-03-02T18:00"), minutes = 15),
            Workout(date = t("2026-03-04T12:00"), minutes = 45, kindRaw = Workout.Kind.walk.name))
        val now = t("2026-03-05T09:00")
        // 5 March 2026 is a Thursday, so the week starts on Monday 2 March: 30 + 15 + 45 = 90
        // minutes, leaving out Sunday's 40.
        assertEquals(90, JournalFigures.weekMinutes(w, now, zone))
        // The two Monday workouts count as one day, and the walk isn't counted as strength.
        assertEquals(1, JournalFigures.strengthDays(w, now, zone))
    }

    @Test fun contractLeaveAndRepatriation() {
        val on = t("2025-01-10T10:00")
        val f = JournalFigures.contract(Contract(signOn = on, expectedSignOff = t("2025-07-09T10:00")), t("2025-04-11T09:00"), zone)!!
        // 10 January to 11 April is 91 calendar days, even though 09:00 is an hour short of the
        // sign-on time.
        assertEquals(91, f.served)
        assertEquals("7.5", f.leave)
        // 181 is one more than the 180 days from 10 January to 9 July, while left counts the 89
        // days from 11 April to 9 July.
        assertEquals(181, f.total)
        assertEquals(89, f.left)
        assertFalse(f.repatriationDue)
        assertFalse(JournalFigures.contract(Contract(signOn = on), t("2025-12-10T09:59"), zone)!!.repatriationDue)
        // Repatriation becomes due at the sign-on time eleven months on: 09:59 is not yet due, and
        // 10:00 is.
        assertTrue(JournalFigures.contract(Contract(signOn = on), t("2025-12-10T10:00"), zone)!!.repatriationDue)
        // Without a sign-on date there are no figures.
        assertNull(JournalFigures.contract(Contract(expectedSignOff = on), on, zone))
    }

    @Test fun renewalDueInsideHundredEightyDays() {
        val now = t("2026-01-01T12:00")
        val doc = JournalDocument(name = "Passport", expiry = t("2026-06-30T00:30"))
        // 1 January to 30 June is 180 calendar days; the times of day don't reduce it.
        assertEquals(180, doc.daysLeft(now, zone))
        assertTrue(JournalFigures.renewalDue(listOf(doc), now, zone))
        assertFalse(JournalFigures.renewalDue(listOf(doc.copy(expiry = t("2026-07-01T00:30"))), now, zone))
        // Thirty minutes after expiry the count is already −1, by calendar date.
        assertEquals(-1, doc.daysLeft(t("2026-07-01T00:00"), zone))
    }

    @Test fun reminderNextOccurrence() {
        val due = t("2026-01-31T09:00")
        val monthly = JournalReminder(due = due, repeatsRaw = JournalReminder.Repeat.monthly.name)
        // Monthly from 31 January: February has no 31st, so the 28th; March returns to the 31st.
        assertEquals(t("2026-02-28T09:00"), monthly.nextDue(t("2026-02-01T00:00"), zone)!!, 0.0)
        assertEquals(t("2026-03-31T09:00"), monthly.nextDue(t("2026-03-01T00:00"), zone)!!, 0.0)
        val daily = JournalReminder(due = due, repeatsRaw = JournalReminder.Repeat.daily.name)
        assertEquals(t("2026-05-03T09:00"), daily.nextDue(t("2026-05-02T09:01"), zone)!!, 0.0)
        // A one-off reminder keeps its due time even after that time has passed.
        assertEquals(due, JournalReminder(due = due).nextDue(t("2026-05-02T09:01"), zone)!!, 0.0)
        assertNull(daily.copy(done = true).nextDue(due, zone))
        // Of the two reminders, the daily one's next time, 3 May 09:00, comes before the one-off
        // on 10 May.
        val (next, at) = JournalFigures.nextReminder(listOf(JournalReminder(due = t("2026-05-10T08:00")), daily), t("2026-05-02T10:00"), zone)!!
        assertEquals(daily.uid, next.uid)
        assertEquals(t("2026-05-03T09:00"), at, 0.0)
    }
}
