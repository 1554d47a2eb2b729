/*
 * Builds the month's printed record of rest from a RestHoursStore. sheet takes the month's day
 * starts from the store, and for each day reads every half-hour slot's mark, which slots the
 * record covers, the 24-hour and 7-day rest totals and the remark. The other functions turn a
 * Sheet or Row into text for the page through the Tr callback. The marks come from isDrill and
 * isWork, so a live stretch of work or drill that is still running shows too.
 */
package com.galbenor.bridgecon.core.rest

/** The month's "Record of Hours of Rest": one row a day, in ship's time. */
object RestHoursSheet {
    /** One day: its 48 half-hour marks, which of them the record covers, and its rest totals. */
    data class Row(
        val day: Int,
        val label: String,
        val known: List<Boolean>,
        val marks: List<RestHoursStore.Mark>,
        val rest24: Double?,
        val rest7: Double?,
        val remark: String,
    )

    data class Sheet(
        val month: String,
        val monthKey: String,
        val profile: RestHoursStore.Profile,
        val offsetLabel: String,
        val rows: List<Row>,
    )

    /** The sheet for the month holding the day starting at [monthDay]. */
    fun sheet(store: RestHoursStore, monthDay: Int): Sheet {
        /**
         * Each entry is the first slot of a ship's-time day. days[0] gives the month title and
         * key, so the list must not be empty.
         */
        val days = store.monthDays(monthDay)
        /**
         * A slot counts as known from the record's start through the current slot. A day with no
         * known slot gets no 24-hour total and prints a dash.
         */
        val rows = days.map { day ->
            val known = (day until day + 48).map { it >= store.start && it <= store.nowSlot }
            Row(
                day,
                store.shipTime(day, "EEE d"),
                known,
                (day until day + 48).map {
                    // Drill is tested first because every drill slot is also a work slot. In the
                    // other order, drills would print as work.
                    when {
                        store.isDrill(it) -> RestHoursStore.Mark.drill
                        store.isWork(it) -> RestHoursStore.Mark.work
                        else -> RestHoursStore.Mark.rest
                    }
                },
                if (known.any { it }) store.restHours(day) else null,
                store.restWeek(day),
                store.remark(day),
            )
        }
        return Sheet(store.shipTime(days[0], "LLLL yyyy"), store.shipTime(days[0], "yyyy-MM"), store.profile, store.offsetLabel, rows)
    }

    fun fileName(sheet: Sheet, tr: Tr = English): String = tr("Rest hours %@.pdf", listOf(sheet.monthKey))

    fun heading(sheet: Sheet, tr: Tr = English): String =
        tr("%@ · ship's time %@", listOf(sheet.month, sheet.offsetLabel))

    fun seafarer(sheet: Sheet, tr: Tr = English): String {
        val p = sheet.profile
        // An empty or blank profile field prints as a dash.
        fun or(s: String) = s.ifBlank { "—" }
        return tr("Seafarer: %@ · Rank: %@ · Ship: %@", listOf(or(p.name), or(p.rank), or(p.ship)))
    }

    /**
     * A missing total counts as full rest, so a day the record does not cover is never flagged
     * short. 10 h and 77 h are the daily and weekly minima.
     */
    fun short24(row: Row): Boolean = (row.rest24 ?: 24.0) < 10.0
    fun short7(row: Row): Boolean = (row.rest7 ?: 168.0) < 77.0
    fun rest24Text(row: Row): String = row.rest24?.let { f1(it) } ?: "—"
    fun rest7Text(row: Row): String = row.rest7?.let { f1(it) } ?: "—"
    /**
     * Turns a remark of several lines into one line, for example "Port\nDrill" becomes "Port ·
     * Drill".
     */
    fun remarkLine(row: Row): String = row.remark.replace("\n", " · ")

    fun footnote(sheet: Sheet, tr: Tr = English): String =
        tr("Times in ship's time (%@). Personal record, not the ship's official one.", listOf(sheet.offsetLabel))
}
