/*
 * Turns rest reminders into wake-up alarms and shows each one as a notification when its broadcast
 * arrives. schedule cancels the two fixed ids and then sets one alarm per reminder. pending builds
 * the broadcast with the id as its action and id.hashCode() as its request code, so a cancel
 * intent without extras still matches the alarm set earlier. The receiver reads the id, title and
 * body back out of the intent and passes them to post.
 */
package com.galbenor.bridgecon.feature.rest

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galbenor.bridgecon.core.rest.RestReminder
import com.galbenor.bridgecon.ui.l10n.tr

/** Rest-due notifications: alarms set for each [RestReminder], posted by [RestReminderReceiver]. */
object RestReminders {
    private const val CHANNEL = "rest"
    /**
     * schedule cancels only these ids before it sets the new alarms.
     */
    private val ids = listOf("rest.due.60", "rest.due.15")

    /** Whether notifications may be shown at all. */
    fun allowed(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Replaces any alarms set before with one for each of [reminders]. */
    fun schedule(context: Context, reminders: List<RestReminder>) {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (id in ids) alarms.cancel(pending(context, id, null))
        for (r in reminders) {
            // fire is in seconds and is scaled to epoch milliseconds. setAndAllowWhileIdle lets
            // the alarm go off while the device is dozing.
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (r.fire * 1000).toLong(), pending(context, r.id, r))
        }
    }

    private fun pending(context: Context, id: String, r: RestReminder?): PendingIntent {
        val intent = Intent(context, RestReminderReceiver::class.java).setAction(id)
        // PendingIntent matching ignores extras, and FLAG_UPDATE_CURRENT replaces the extras of a
        // matching intent, so a rescheduled id carries its new title and body.
        if (r != null) intent.putExtra("title", r.title).putExtra("body", r.body)
        return PendingIntent.getBroadcast(
            context, id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** Posts one reminder's notification. */
    internal fun post(context: Context, id: String, title: String, body: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists does not change its importance, so this call is
        // repeated on every post.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, tr("Rest hours"), NotificationManager.IMPORTANCE_HIGH))
        if (!allowed(context)) return
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .build()
        // The request code comes from the same id hash, so a newer notification for a reminder
        // replaces the older one.
        manager.notify(id.hashCode(), notification)
    }
}

/** Receives a rest-due alarm and shows its notification. */
class RestReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.action ?: return
        // Without a title nothing is posted, and a missing body becomes empty text.
        RestReminders.post(context, id, intent.getStringExtra("title") ?: return, intent.getStringExtra("body") ?: "")
    }
}
