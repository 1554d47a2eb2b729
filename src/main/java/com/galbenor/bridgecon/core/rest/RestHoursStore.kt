package com.galbenor.bridgecon.core.rest

import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.ceil

/**
 * One seafarer's record of work and rest, kept in UTC half-hour slots and shown in ship's time.
 * [offset] gives the ship's clock, in minutes ahead of UTC. Edits change [saved], which the
 * caller persists.
 */
class RestHoursStore(
    saved: Saved = Saved(),
    private val clockOffset: () -> Int = { 0 },
    now: Double = nowSeconds(),
) {
    @Serializable
    data class Saved(
        val work: Set<Int> = emptySet(),
        /** Drill and call-out slots; each is also in [work]. */
        val drills: Set<Int> = emptySet(),
        /** The record's first slot; null until the store first opens. */
        val start: Int? = null,
        val remarks: Map<Int, String> = emptyMap(),
        val profile: Profile = Profile(),
        val reminders: Boolean = false,
        /** When live work or a live drill began (Unix time), while it runs. */
        val liveStart: Double? = null,
        val drillSince: Double? = null,
    )

    /** The seafarer, for the printed record. */
    @Serializable
    data class Profile(val name: String = "", val rank: String = "", val ship: String = "")

    enum class Mark { work, drill, rest }

    var saved: Saved = saved
        private set
    var now: Double = now
        private set

    /** Every work slot, the live stretches up to the current slot included. */
    var work: Set<Int> = emptySet()
        private set
    private var drills: Set<Int> = emptySet()

    init {
        if (saved.start == null) this.saved = saved.copy(start = RestHours.dayStartSlot(now, clockOffset()))
        refresh()
    }

    val offset: Int get() = clockOffset()

    /** "UTC", "UTC+2", "UTC-3:30". */
    val offsetLabel: String
        get() {
            val o = offset
            if (o == 0) return "UTC"
            val a = abs(o)
            return "UTC" + (if (o > 0) "+" else "-") + (a / 60) + (if (a % 60 != 0) ":" + two(a % 60) else "")
        }

    val nowSlot: Int get() = RestHours.slot(now)
    val start: Int get() = saved.start ?: nowSlot
    val profile: Profile get() = saved.profile
    val remindersOn: Boolean get() = saved.reminders
    val liveStart: Double? get() = saved.liveStart
    val drillSince: Double? get() = saved.drillSince
    val isWorking: Boolean get() = saved.liveStart != null
    val isDrilling: Boolean get() = saved.drillSince != null

    /** Working now, live or as booked in the record. */
    val onDutyNow: Boolean get() = isWorking || isWork(nowSlot)

    fun isWork(slot: Int): Boolean = slot in work
    fun isDrill(slot: Int): Boolean = slot in drills
    fun remark(day: Int): String = saved.remarks[day] ?: ""

    /** A slot's time on the ship's clock. */
    fun shipTime(slot: Int, format: String = "HH:mm"): String =
        com.galbenor.bridgecon.core.rest.shipTime(RestHours.date(slot), offset, format)

    /** The record from its start through the last booked work, or now if that is later. */
    val timeline: RestHours.Timeline
        get() = RestHours.Timeline(work, start, maxOf(nowSlot, (work.maxOrNull() ?: 0) + 1))

    val evaluation: RestHours.Evaluation get() = RestHours.evaluate(timeline, nowSlot)
    val deadline: RestHours.Deadline? get() = RestHours.deadline(timeline, nowSlot)

    // ── Edits ──

    fun setNow(seconds: Double) { now = seconds; refresh() }
    fun setStart(slot: Int) = update(saved.copy(start = slot))
    fun setProfile(profile: Profile) = update(saved.copy(profile = profile))
    fun setReminders(on: Boolean) = update(saved.copy(reminders = on))

    fun setRemark(day: Int, text: String) =
        update(saved.copy(remarks = if (text.isEmpty()) saved.remarks - day else saved.remarks + (day to text)))

    fun startWork() { if (!isWorking) update(saved.copy(liveStart = now)) }
    fun endWork() {
        val since = saved.liveStart ?: return
        update(saved.copy(work = saved.work + lived(since), liveStart = null))
    }

    fun startDrill() { if (!isDrilling) update(saved.copy(drillSince = now)) }
    fun endDrill() {
        val since = saved.drillSince ?: return
        val slots = lived(since)
        update(saved.copy(work = saved.work + slots, drills = saved.drills + slots, drillSince = null))
    }

    /** Marks every slot in [range] as [mark]. */
    fun mark(range: IntRange, mark: Mark) {
        val slots = range.toSet()
        update(when (mark) {
            Mark.work -> saved.copy(work = saved.work + slots, drills = saved.drills - slots)
            Mark.drill -> saved.copy(work = saved.work + slots, drills = saved.drills + slots)
            Mark.rest -> saved.copy(work = saved.work - slots, drills = saved.drills - slots)
        })
    }

    /** The 48 marks of the day starting at [day], as booked (live stretches aside). */
    fun marks(day: Int): List<Mark> = (day until day + 48).map {
        when (it) {
            in saved.drills -> Mark.drill
            in saved.work -> Mark.work
            else -> Mark.rest
        }
    }

    /** Books the day starting at [day] as [marks], slot by slot. */
    fun setMarks(day: Int, marks: List<Mark>) {
        val slots = (day until day + 48).toSet()
        val work = marks.indices.filter { marks[it] != Mark.rest }.map { day + it }
        val drills = marks.indices.filter { marks[it] == Mark.drill }.map { day + it }
        update(saved.copy(work = saved.work - slots + work, drills = saved.drills - slots + drills))
    }

    /** Books the day starting at [day] as the watch [w]. */
    fun applyWatch(w: RestHours.Watch, day: Int) {
        val marks = MutableList(48) { Mark.rest }
        for (span in w.spans) for (i in span) marks[i] = Mark.work
        setMarks(day, marks)
    }

    fun clear(day: Int) = setMarks(day, List(48) { Mark.rest })

    /** Puts back the work, drills and remarks of an earlier [record] (undo). */
    fun restoreRecord(record: Saved) = update(saved.copy(work = record.work, drills = record.drills, remarks = record.remarks))

    /** The slots touched from [since] up to now: at least the one holding [since]. */
    private fun lived(since: Double): Set<Int> {
        val first = RestHours.slot(since)
        return (first until maxOf(first + 1, ceil(now / 1800.0).toInt())).toSet()
    }

    private fun update(new: Saved) { saved = new; refresh() }

    private fun refresh() {
        val live = listOfNotNull(saved.liveStart, saved.drillSince).flatMap { RestHours.slot(it)..nowSlot }
        val liveDrill = saved.drillSince?.let { RestHours.slot(it)..nowSlot }?.toSet() ?: emptySet()
        work = saved.work + live
        drills = saved.drills + liveDrill
    }

    companion object {
        fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0
    }
}
