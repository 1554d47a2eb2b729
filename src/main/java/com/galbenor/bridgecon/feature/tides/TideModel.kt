/*
 * Keeps the tides feature's state in one app-wide model. AppPrefs holds the station, recents,
 * required height and alert settings; they are read at construction and written back together by
 * save. The model also keeps display state and a lazily loaded database. start must run first,
 * because it stores the application context, and refreshAlerts does nothing without one. The
 * station, height and alert setters save and then may call refreshAlerts. refreshAlerts computes
 * notifications on a background dispatcher and schedules them from the main scope.
 */
package com.galbenor.bridgecon.feature.tides

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.tides.TideAlerts
import com.galbenor.bridgecon.core.tides.TideDatabase
import com.galbenor.bridgecon.core.tides.TideDate
import com.galbenor.bridgecon.core.tides.TideStore
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.L10n
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import com.galbenor.bridgecon.core.tides.Tr
import com.galbenor.bridgecon.ui.l10n.coreTr

/** The Tides feature's [Tr] bridge to the app's core translations. */
internal val tideTr: Tr = Tr { key, args -> coreTr(key, args.toList()) }

/** Holds the tide state: selected station, day, required height, alerts and the loaded database. */
internal class TideModel private constructor() {

    /**
     * Built on first access. The private constructor makes this the only instance, so screens and
     * the alerts keeper share one state.
     */
    companion object {
        /** The app-wide instance. */
        val shared: TideModel by lazy { TideModel() }
    }

    /**
     * Compose-backed state, so composables that read it recompose on change. The private setters
     * force changes through methods that call save.
     */
    var stationID: String? by mutableStateOf(AppPrefs.getString("tides.station"))
        private set
    var recents: List<String> by mutableStateOf(AppPrefs.getJson("tides.recents", ListSerializer(String.serializer())) ?: emptyList())
        private set
    var requiredHeight: Double? by mutableStateOf(AppPrefs.getString("tides.required")?.toDoubleOrNull())
        private set
    /**
     * If the key is absent, or decoding yields null, default settings are used.
     */
    var alerts: TideAlerts.Settings by mutableStateOf(
        AppPrefs.getString("tides.alerts")?.let { TideAlerts.Settings.decode(it) } ?: TideAlerts.Settings(),
    )
        private set
    var day: TideDate by mutableStateOf(TideDate.now())
    var showUTC by mutableStateOf(false)
    var now: TideDate by mutableStateOf(TideDate.now())
    /**
     * Starts unbounded, so alerts are computed without limit until setAlertsUntil narrows the
     * window. Null is kept as its own value.
     */
    var alertsUntil: TideDate? by mutableStateOf<TideDate?>(TideDate.distantFuture)
        private set

    var db: TideDatabase? by mutableStateOf<TideDatabase?>(null)
        private set
    /**
     * Becomes true after a load attempt even when it yields null. This lets callers tell "still
     * loading" from "nothing bundled".
     */
    var dbLoaded by mutableStateOf(false)
        private set

    /** Application context for local notifications (set in [start]). */
    private var appContext: Context? = null

    /** Current scheduling of tide local notifications — cancelled on every [refreshAlerts]. */
    private var alertJob: Job? = null

    private val scope = MainScope()

    /** Loads the bundled tide database. Safe to call repeatedly. */
    fun start(context: Context) {
        // The application context is kept, not an activity, because this singleton outlives
        // screens.
        if (appContext == null) appContext = context.applicationContext
        if (db != null) return
        scope.launch { awaitDb() }
    }

    /** Fetches (once) the database, or `null` if nothing is bundled. */
    suspend fun awaitDb(): TideDatabase? {
        db?.let { return it }
        val loaded = withContext(Dispatchers.IO) { load() }
        db = loaded
        dbLoaded = true
        return loaded
    }

    private fun load(): TideDatabase? {
        val t0 = System.nanoTime()
        // A database already held by TideDatabase.shared is reused before reading the bundled
        // resource.
        TideDatabase.shared?.let {
            Log.i("Tides", "Tides.bin read in ${(System.nanoTime() - t0) / 1_000_000} ms")
            return it
        }
        return try {
            TideDatabase::class.java.getResourceAsStream("/tides/Tides.bin")?.use { TideDatabase(it.readBytes()) }
        } catch (throwable: Throwable) {
            Log.e("Tides", "Tides.bin unreadable", throwable)
            null
        }
    }

    // MARK: - Stations

    private fun save() {
        AppPrefs.putString("tides.station", stationID)
        AppPrefs.putJson("tides.recents", ListSerializer(String.serializer()), recents)
        AppPrefs.putString("tides.required", requiredHeight?.toString())
        AppPrefs.putString("tides.alerts", alerts.encode())
    }

    /** The selected station, if any. */
    val station: TideDatabase.Station?
        get() = stationID?.let { db?.station(it) }

    /** Picks a station and makes it recent. */
    fun choose(s: TideDatabase.Station) {
        recents = TideStore.choose(recents, s.id)
        stationID = s.id
        save()
        refreshAlerts()
    }

    val recentStations: List<TideDatabase.Station>
        get() = recents.mapNotNull { db?.station(it) }

    // MARK: - Required height

    fun setRequired(d: Double?) {
        requiredHeight = d
        save()
        // Height only affects window alerts, so other alert kinds skip rescheduling.
        if (alerts.window) refreshAlerts()
    }

    // MARK: - Alerts

    fun setAlertSettings(settings: TideAlerts.Settings) {
        alerts = settings
        save()
        refreshAlerts()
    }

    /** Sets until when window alerts are computed. */
    fun setAlertsUntil(instant: Instant?) {
        // Instant.MAX maps to distantFuture, so an unlimited entitlement matches the initial
        // value. Null stays null.
        val date = instant?.let { if (it == Instant.MAX) TideDate.distantFuture else TideDate.of(it) }
        // Rescheduling only on a real change keeps repeated calls, such as those on every resume,
        // from redoing the work.
        if (date != alertsUntil) {
            alertsUntil = date
            refreshAlerts()
        }
    }

    // MARK: - Display conveniences

    val zone: ZoneId get() = TideStore.zone(station)

    /** The selected day bounds. */
    val dayRange: Pair<TideDate, TideDate> get() = TideStore.dayRange(day, zone)

    /** Whether a day is free. */
    fun isFreeDay(date: TideDate): Boolean = TideStore.isFreeDay(date, TideDate.now(), zone)

    fun time(date: TideDate, format: String = "HH:mm"): String =
        TideStore.time(date, format, zone, showUTC, L10n.locale)

    val zoneLabel: String get() = TideStore.zoneLabel(zone, day, showUTC)

    // MARK: - Heavy computation

    /** Tides for the selected station and day, or `null` if not ready. */
    fun compute(db: TideDatabase): TideStore.Day? {
        val stationId = stationID ?: return null
        val s = db.station(stationId) ?: return null
        return TideStore.compute(db, s, day, TideStore.zone(s))
    }

    /** Upcoming alerts for the selected station. */
    fun upcomingAlerts(database: TideDatabase?, now: TideDate = TideDate.now()): List<TideAlerts.Alert> {
        val db = database
        val s = stationID?.let { if (db != null) db.station(it) else null }
        return TideStore.upcomingAlerts(db, s, alerts, requiredHeight, alertsUntil, now)
    }

    /** Recomputes and schedules notifications. */
    fun refreshAlerts() {
        val context = appContext ?: return
        // Takes a snapshot of the settings, so the background work uses the values from the time
        // of the call.
        val alerts = alerts
        // Cancelling the previous job means only the latest computation reaches schedule.
        alertJob?.cancel()
        alertJob = scope.launch {
            val times = withContext(Dispatchers.Default) {
                // When alerts are on, the job waits for the database to load. Otherwise it uses
                // whatever is already loaded, which may be null.
                val db = if (alerts.on) awaitDb() else db
                val s = stationID?.let { db?.station(it) }
                val now = TideDate.now()
                val zone = TideStore.zone(s)
                val portName = TideStore.alertPort(s, tideTr)
                TideAlerts.notifications(upcomingAlerts(db, now), alerts, portName, now, tideTr) { TideStore.alertTime(it, zone, now) }
            }
            // Runs back on the main scope after the background computation finishes.
            TideNotifications.schedule(context, times)
        }
    }
}
