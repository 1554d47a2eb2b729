package com.galbenor.bridgecon.feature.journal

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalDocument
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.JournalReminder
import com.galbenor.bridgecon.core.journal.PortCall
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import java.time.ZoneId

/**
 * Returns an action that checks notification permission first, then runs the given callback.
 */
@Composable
fun rememberNotificationAsk(): (then: () -> Unit) -> Unit {
    val ctx = LocalContext.current
    // Holds the action to run once the permission dialog has been answered.
    val pending = remember { arrayOfNulls<() -> Unit>(1) }
    // The callback runs whatever the user answered, so a denial still lets the pending action
    // proceed.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            pending[0]?.invoke()
            pending[0] = null
        }
    // POST_NOTIFICATIONS is a runtime permission only from API 33; below that, the action runs at
    // once.
    return remember(ctx) {
        { then: () -> Unit ->
            val granted =
                Build.VERSION.SDK_INT < 33 ||
                    ContextCompat.checkSelfPermission(
                        ctx,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED

            if (granted) {
                then()
            } else {
                // There is only one slot, so asking again before the dialog is answered replaces
                // the earlier action.
                pending[0] = then
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}

/** The journal's alarms: reminders, port heads-ups, water nudges and document expiry warnings. Each is
 *  one AlarmManager alarm that JournalAlarmReceiver turns into a notification. */
object JournalNotifier {
    private const val CHANNEL = "journal"
    /** A port's heads-up comes this long before its ETA. */
    const val PORT_NOTICE = 12 * 3600.0
    /** A water nudge comes after this long with nothing logged. */
    const val WATER_GAP = 2 * 3600.0

    /** Arms the reminder's next occurrence, or clears its alarm when it is done or past. */
    fun schedule(context: Context, reminder: JournalReminder) =
        set(context, "reminder", reminder.uid, reminderAlarm(reminder, nowSeconds(), JournalDates.zone),
            reminder.title, tr(reminder.repeats.titleKey))

    /** Arms the heads-up [PORT_NOTICE] before arrival. */
    fun schedule(context: Context, call: PortCall) {
        val at = call.eta?.minus(PORT_NOTICE)?.takeIf { it > nowSeconds() }
        set(context, "port", call.uid, at, tr("%@ in 12 hours", call.port),
            call.eta?.let { tr("ETA %@ local · %@", JournalFigures.portLocal(it, call.utcOffsetMinutes, L10n.locale), call.offsetLabel) } ?: "")
    }

    /** Arms the document's next expiry warning. */
    fun schedule(context: Context, doc: JournalDocument) {
        val now = nowSeconds()
        val zone = JournalDates.zone
        val days = JournalDocument.warningDays.firstOrNull { documentWarning(doc, it, zone) > now }
        set(context, "document", doc.uid, days?.let { documentWarning(doc, it, zone) },
            tr("%@ expires in %lld days", doc.name, days ?: 0), tr("Renewing takes time ashore."))
    }

    fun cancel(context: Context, reminder: JournalReminder) = set(context, "reminder", reminder.uid, null, "", "")

    fun cancel(context: Context, call: PortCall) = set(context, "port", call.uid, null, "", "")

    fun cancel(context: Context, doc: JournalDocument) = set(context, "document", doc.uid, null, "", "")

    /** Re-arms the water nudge from the last drink ([last], or now when none), or clears it when off. */
    fun scheduleWater(context: Context, last: Double?, on: Boolean, wakeHour: Int, sleepHour: Int) {
        val now = nowSeconds()
        set(context, "water", "water", if (on) waterAlarm(last ?: now, now, wakeHour, sleepHour, JournalDates.zone) else null,
            tr("Time for a drink"), tr("Nothing logged for two hours."))
    }

    /** The first occurrence strictly after [now]; null when done or a past one-off. */
    internal fun reminderAlarm(r: JournalReminder, now: Double, zone: ZoneId): Double? =
        r.nextDue(now + 1, zone)?.takeIf { it > now }

    /** [WATER_GAP] after the last drink (not before [now]), moved to the wake hour when it falls in the
     *  sleeping hours; the waking day may run past midnight (awake 18:00, asleep from 6:00). */
    internal fun waterAlarm(last: Double, now: Double, wakeHour: Int, sleepHour: Int, zone: ZoneId): Double {
        val at = maxOf(last + WATER_GAP, now)
        val local = JournalCalendar.instant(at).atZone(zone)
        val h = local.hour
        val awake = when {
            wakeHour == sleepHour -> true
            wakeHour < sleepHour -> h in wakeHour until sleepHour
            else -> h >= wakeHour || h < sleepHour
        }
        if (awake) return at
        var wake = local.toLocalDate().atTime(wakeHour, 0).atZone(zone)
        if (!wake.isAfter(local)) wake = wake.plusDays(1)
        return wake.toEpochSecond().toDouble()
    }

    /** 09:00 local, [days] before the expiry day. */
    private fun documentWarning(doc: JournalDocument, days: Int, zone: ZoneId): Double =
        JournalCalendar.day(doc.expiry, zone).minusDays(days.toLong()).atTime(9, 0).atZone(zone).toEpochSecond().toDouble()

    private fun intent(context: Context, kind: String, uid: String) =
        Intent(context, JournalAlarmReceiver::class.java).setData(Uri.parse("bridgecon-journal://$kind/$uid"))

    /** Replaces the alarm for kind/uid: armed at [at] (epoch seconds) or cleared when null. */
    private fun set(context: Context, kind: String, uid: String, at: Double?, title: String, text: String) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val intent = intent(context, kind, uid).putExtra("title", title).putExtra("text", text)
        val pending = PendingIntent.getBroadcast(context, 0, intent, flags)
        am.cancel(pending)
        if (at == null) {
            pending.cancel()
            return
        }
        val ms = (at * 1000).toLong()
        if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pending)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pending)
        }
    }

    /** Posts the alarm's notification, then arms what comes next. */
    internal fun fire(context: Context, intent: Intent) {
        val uri = intent.data ?: return
        val kind = uri.host ?: return
        val uid = uri.lastPathSegment ?: return
        val nm = context.getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(NotificationChannel(CHANNEL, tr("Journal"), NotificationManager.IMPORTANCE_DEFAULT))
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("text"))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Without the notification permission nothing is shown; the next alarm is still armed.
        runCatching { NotificationManagerCompat.from(context).notify("$kind/$uid".hashCode(), notification) }
        val store = JournalStore.get(context)
        when (kind) {
            "reminder" -> store.data.reminders.firstOrNull { it.uid == uid }?.let { schedule(context, it) }
            "document" -> store.data.documents.firstOrNull { it.uid == uid }?.let { schedule(context, it) }
            "water" -> scheduleWater(context, nowSeconds(), store.waterReminders, store.wakeHour, store.sleepHour)
        }
    }
}

/** Receives the journal's alarms (registered in the manifest). */
class JournalAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = JournalNotifier.fire(context, intent)
}
