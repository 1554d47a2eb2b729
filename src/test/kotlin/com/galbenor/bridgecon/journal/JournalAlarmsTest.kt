package com.galbenor.bridgecon.journal

import com.galbenor.bridgecon.core.journal.JournalReminder
import com.galbenor.bridgecon.feature.journal.JournalNotifier
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JournalAlarmsTest {
    private val zone = ZoneId.of("Europe/Riga")
    private fun t(s: String) = LocalDateTime.parse(s).atZone(zone).toEpochSecond().toDouble()

    @Test fun reminderAlarmIsTheNextOccurrenceAfterNow() {
        val weekly = JournalReminder(due = t("2026-03-02T08:00"), repeatsRaw = JournalReminder.Repeat.weekly.name)
        // Fired at its time: the next alarm is a week on, across the spring DST change, still at 08:00.
        assertEquals(t("2026-03-30T08:00"), JournalNotifier.reminderAlarm(weekly, t("2026-03-23T08:00"), zone)!!, 0.0)
        val once = JournalReminder(due = t("2026-03-02T08:00"))
        assertEquals(t("2026-03-02T08:00"), JournalNotifier.reminderAlarm(once, t("2026-03-01T08:00"), zone)!!, 0.0)
        assertNull(JournalNotifier.reminderAlarm(once, t("2026-03-02T08:00"), zone))
        assertNull(JournalNotifier.reminderAlarm(weekly.copy(done = true), t("2026-03-01T08:00"), zone))
    }

    @Test fun waterNudgeKeepsToWakingHours() {
        // Day watch: awake 7–22. Two hours after a 21:30 drink is asleep: next morning at 7.
        assertEquals(t("2026-03-05T07:00"), JournalNotifier.waterAlarm(t("2026-03-04T21:30"), t("2026-03-04T21:31"), 7, 22, zone), 0.0)
        assertEquals(t("2026-03-04T12:00"), JournalNotifier.waterAlarm(t("2026-03-04T10:00"), t("2026-03-04T10:00"), 7, 22, zone), 0.0)
        // Night watch across midnight: awake 18–6, so 1:30 is awake and 5:30 + 2 h waits for 18:00.
        assertEquals(t("2026-03-05T01:30"), JournalNotifier.waterAlarm(t("2026-03-04T23:30"), t("2026-03-04T23:30"), 18, 6, zone), 0.0)
        assertEquals(t("2026-03-05T18:00"), JournalNotifier.waterAlarm(t("2026-03-05T05:30"), t("2026-03-05T05:30"), 18, 6, zone), 0.0)
        // A drink long ago: nudge now rather than in the past.
        assertEquals(t("2026-03-04T15:00"), JournalNotifier.waterAlarm(t("2026-03-04T08:00"), t("2026-03-04T15:00"), 7, 22, zone), 0.0)
    }
}
