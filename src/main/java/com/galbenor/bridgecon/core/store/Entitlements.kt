package com.galbenor.bridgecon.core.store

import java.time.Instant
import kotlin.math.ceil

/**
 * Pure, testable access model.
 * Has(tool) iff owned individually or in the full-pack bundle, or inside the 7-day trial.
 */
data class Entitlements(
    val owned: Set<String> = emptySet(),      // productIDs
    val trialStart: Instant? = null           // trial start
) {
    /**
     * Also true when every tool was bought separately, though owns() checks only the bundle ID or
     * that tool's own ID.
     */
    val ownsAll: Boolean get() = owned.contains(allID) || Tool.allCases.all { owned.contains(it.productID) }
    val trialEnds: Instant? get() = trialStart?.plusSeconds(trialLength)
    val trialTaken: Boolean get() = trialStart != null

    fun owns(t: Tool): Boolean = owned.contains(allID) || owned.contains(t.productID)
    /**
     * The end instant is exclusive. With no trial start there is no trial.
     */
    fun inTrial(now: Instant): Boolean { val e = trialEnds ?: return false; return now < e }
    fun has(t: Tool, now: Instant): Boolean = owns(t) || inTrial(now)

    /** Pure transition for a purchased productID (tool pack, full pack, or starting the trial). */
    fun add(productID: String, date: Instant): Entitlements =
        if (productID == trialID) copy(trialStart = trialStart ?: date) else copy(owned = owned + productID)

    fun trialDaysLeft(now: Instant): Int {
        val e = trialEnds ?: return 0
        if (now >= e) return 0
        val secs = (e.toEpochMilli() - now.toEpochMilli()) / 1000.0
        // Partial days round up: one second left gives 1, and 6.5 days gives 7.
        return ceil(secs / 86_400.0).toInt()
    }

    companion object {
        const val allID = "bridge.all"
        const val trialID = "bridge.trial"
        const val trialLength: Long = 7 * 86_400L   // seconds
    }
}
