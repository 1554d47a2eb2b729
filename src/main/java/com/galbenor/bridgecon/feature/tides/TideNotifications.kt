/*
 * Turns tide alerts into wake-up alarms and posts each one as a notification when its broadcast
 * fires. Alarms are keyed by position, so alert i gets request code i, and they all share one
 * action. The number of alarms set is stored in shared preferences, so the next schedule cancels
 * exactly the codes used last time. The receiver passes the whole intent to post, which reads the
 * title, body and id from its extras.
 */
package com.galbenor.bridgecon.feature.tides

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galbenor.bridgecon.core.tides.TideAlerts

/** Tide alerts as local notifications: each one an alarm that [TideAlertReceiver] posts on the
 *  "tides" channel when it goes off. */
internal object TideNotifications {
    private const val CHANNEL = "tides"
    private const val PREFS = "tide_alarms"
    private const val COUNT = "count"

    fun allowed(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Cancels the alarms set before and sets one for each of [alerts]. */
    fun schedule(context: Context, alerts: List<TideAlerts.Notification>) {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // If 5 alarms were set last time and 3 are set now, codes 0..4 are cancelled, 0..2 are set
        // and 3 is stored. A missing count gives 0, so nothing is cancelled.
        for (i in 0 until prefs.getInt(COUNT, 0)) alarms.cancel(pending(context, i, null))
        alerts.forEachIndexed { i, a ->
            alarms.set(AlarmManager.RTC_WAKEUP, a.at.toInstant().toEpochMilli(), pending(context, i, a))
        }
        // apply writes in the background, and the new count is read on the next schedule.
        prefs.edit().putInt(COUNT, alerts.size).apply()
    }

    private fun pending(context: Context, id: Int, alert: TideAlerts.Notification?): PendingIntent {
        val intent = Intent(context, TideAlertReceiver::class.java).setAction("com.galbenor.bridgecon.TIDE_ALERT")
        // Extras are added only when scheduling, and cancel intents still match because matching
        // ignores extras.
        alert?.let { intent.putExtra("id", id).putExtra("title", it.title).putExtra("body", it.body) }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Posts the alert an alarm carries. */
    fun post(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, tideTr("Tide alerts"), NotificationManager.IMPORTANCE_HIGH))
        if (!allowed(context)) return
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("body"))
            .setStyle(NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("body")))
            .setAutoCancel(true)
            .build()
        // The tag "tides" keeps these ids apart from notifications that use the same integers
        // under another tag. A missing id becomes 0.
        manager.notify(CHANNEL, intent.getIntExtra("id", 0), notification)
    }
}

/** Receives a tide alert's alarm (registered in the manifest). */
class TideAlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = TideNotifications.post(context, intent)
}
