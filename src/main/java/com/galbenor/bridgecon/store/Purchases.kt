package com.galbenor.bridgecon.store

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.galbenor.bridgecon.core.store.Entitlements
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.stubs.PlayBilling
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph

/** The [Purchases] of the composition; there is no default, so it has to be provided. */
val LocalPurchases = staticCompositionLocalOf<Purchases> { error("No Purchases provided") }

/** Opens the paywall; provided by RootView. */
val LocalShowPaywall = staticCompositionLocalOf<ShowPaywallAction> { ShowPaywallAction { } }

/**
 * What this install may use: the products bought through billing and the trial, kept in
 * AppPrefs as [Entitlements]. Every check goes through [has].
 */
class Purchases {
    @Serializable
    private class Saved(val owned: Set<String> = emptySet(), val trialStart: Long? = null)

    var entitlements: Entitlements by mutableStateOf(load())
        private set

    /** What runs now: "restore", or the product being bought; null when idle. */
    var busy: String? by mutableStateOf(null)
        private set

    /** Set once the user closes the promo banners on Home. */
    private val bannersClosedState = mutableStateOf(AppPrefs.getBool(BANNERS_KEY))
    var bannersClosed: Boolean
        get() = bannersClosedState.value
        set(value) { bannersClosedState.value = value; AppPrefs.putBool(BANNERS_KEY, value) }

    /** Reads the saved state again (at the app's start). */
    fun reload() {
        entitlements = load()
        bannersClosed = AppPrefs.getBool(BANNERS_KEY)
    }

    fun has(tool: Tool): Boolean = entitlements.has(tool, Instant.now())

    /** Until when [tool]'s paid alerts may fire: open-ended when owned, the trial's end in the trial, else null. */
    fun alertsUntil(tool: Tool): Instant? = when {
        entitlements.owns(tool) -> Instant.MAX
        entitlements.inTrial(Instant.now()) -> entitlements.trialEnds
        else -> null
    }

    /** True when the purchase completed. */
    suspend fun buy(tool: Tool, activity: Activity): Boolean = purchase(tool.productID, activity)

    suspend fun buyAll(activity: Activity): Boolean = purchase(Entitlements.allID, activity)

    /** The 7-day trial is a product like any other; it starts only when billing completes it. */
    suspend fun startTrial(): Boolean = purchase(Entitlements.trialID, null)

    /** Adds every product billing says this account owns. */
    suspend fun restore() {
        busy = "restore"
        try {
            val owned = withContext(Dispatchers.IO) { PlayBilling.owned() }
            var e = entitlements
            for (id in owned) e = e.add(id, Instant.now())
            save(e)
        } finally {
            busy = null
        }
    }

    private suspend fun purchase(productID: String, activity: Activity?): Boolean {
        busy = productID
        try {
            val done = withContext(Dispatchers.IO) { PlayBilling.purchase(productID, activity) }
            if (done) save(entitlements.add(productID, Instant.now()))
            return done
        } finally {
            busy = null
        }
    }

    private fun save(e: Entitlements) {
        entitlements = e
        AppPrefs.putJson(KEY, Saved.serializer(), Saved(e.owned, e.trialStart?.toEpochMilli()))
    }

    private fun load(): Entitlements =
        AppPrefs.getJson(KEY, Saved.serializer())?.let { Entitlements(it.owned, it.trialStart?.let(Instant::ofEpochMilli)) }
            ?: Entitlements()

    companion object {
        private const val KEY = "store.entitlements"
        private const val BANNERS_KEY = "store.bannersClosed"
        val shared: Purchases by lazy { Purchases() }
    }
}

/** Display text for a tool, in the UI's language. */
val Tool.title: String
    get() = when (this) {
        // No else branch: the when has to cover every Tool, so a new tool does not compile until
        // it has a title here.
        Tool.celestial -> tr("Celestial")
        Tool.tides -> tr("Tides")
        Tool.checklists -> tr("Checklists")
        Tool.rest -> tr("Rest hours")
        Tool.compass -> tr("Compass error")
        Tool.airDraft -> tr("Air draft")
        Tool.journal -> tr("Journal")
        Tool.wind -> tr("True wind")
        Tool.ports -> tr("Port info")
        Tool.iamsar -> tr("IAMSAR")
        Tool.buoyage -> tr("IALA buoyage")
    }

/** The glyph that stands for a tool. */
val Tool.glyph: Glyph
    get() = when (this) {
        // Exhaustive like title, so every Tool needs its own glyph.
        Tool.celestial -> Glyph.celestial
        Tool.tides -> Glyph.tides
        Tool.checklists -> Glyph.checklists
        Tool.rest -> Glyph.rest
        Tool.compass -> Glyph.compass
        Tool.airDraft -> Glyph.airDraft
        Tool.journal -> Glyph.journal
        Tool.wind -> Glyph.wind
        Tool.ports -> Glyph.ports
        Tool.iamsar -> Glyph.iamsar
        Tool.buoyage -> Glyph.buoyage
    }

/** What paying for this tool actually buys, as one line. */
val Tool.unlocks: String
    get() = when (this) {
        // Exhaustive as well, so each new Tool needs its paid line here.
        Tool.celestial -> tr("Sky, almanac, ABC tables, sight reduction")
        Tool.tides -> tr("Any day, tidal window, alerts before HW and LW")
        Tool.checklists -> tr("All 35 checklists for watch, port, pilot and weather")
        Tool.rest -> tr("Month editor, PDF and CSV for inspections")
        Tool.compass -> tr("The compass error book")
        Tool.airDraft -> tr("Air draft and overhead clearance")
        Tool.journal -> tr("Voice notes, reminders, port schedule, documents")
        Tool.wind -> tr("True wind from the sea state")
        Tool.ports -> tr("Port plans, pilotage, VTS and radio, drafts and depths")
        Tool.iamsar -> tr("Search patterns played out, and every situation from on scene to rescue")
        Tool.buoyage -> tr("Every mark's light at night, and all marks on one page")
    }

/** What the free tier does, or null if nothing of the tool is free. */
val Tool.free: String?
    get() = when (this) {
        // Null marks a tool with nothing free, and only these two return it.
        Tool.celestial, Tool.airDraft -> null
        // Every other tool names its free part, which keeps the when exhaustive.
        Tool.tides -> tr("Today and tomorrow, any port")
        Tool.checklists -> tr("Emergency checklists and taking over the watch")
        Tool.rest -> tr("Logging and the week")
        Tool.compass -> tr("Compass error from one observation")
        Tool.journal -> tr("Notes, contract, water and exercise")
        Tool.wind -> tr("True wind from the anemometer")
        Tool.ports -> tr("Every port's position, the world map, water density and your notes")
        Tool.iamsar -> tr("Person overboard and a distress alert")
        Tool.buoyage -> tr("Every mark by day, what it marks, and a real one")
    }
