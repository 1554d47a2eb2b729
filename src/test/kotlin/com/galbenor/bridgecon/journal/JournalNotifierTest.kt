/*
 * Schedules a daily reminder, fires its alarm through Robolectric and checks that a notification
 * with the reminder's title is posted. The reminder is put into JournalStore before
 * JournalNotifier.schedule is called.
 */
package com.galbenor.bridgecon.journal

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.core.journal.JournalReminder
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.feature.journal.JournalNotifier
import com.galbenor.bridgecon.feature.journal.JournalStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class JournalNotifierTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun firedReminderPostsItsNotification() {
        // First due a minute ago: the alarm is for tomorrow, same time.
        val due = (nowSeconds() - 60).toLong().toDouble()
        val daily = JournalReminder(title = "Take the pills", due = due, repeatsRaw = JournalReminder.Repeat.daily.name)
        JournalStore.get(app).update { it.copy(reminders = listOf(daily)) }
        JournalNotifier.schedule(app, daily)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // One day, 86,400 s, after the past due time, in milliseconds.
        assertEquals(((due + 86_400) * 1000).toLong(), alarm.triggerAtTime)
        // Delivered through the receiver the manifest registers.
        alarm.operation!!.send()
        // Runs the delivered broadcast on the main looper before the notifications are read.
        ShadowLooper.idleMainLooper()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // "android.title" is the key of the notification's title extra.
        assertEquals("Take the pills", posted.single().extras.getString("android.title"))
    }
}
