package com.galbenor.bridgecon.core.journal

import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.Serializable

/** Current Unix time in seconds, with millisecond fraction. */
fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0

private fun newUid(): String = UUID.randomUUID().toString()

/** A note: typed text and/or a voice recording, with an optional mood (1–5). */
@Serializable
data class JournalEntry(
    val uid: String = newUid(),
    val date: Double = nowSeconds(),
    val text: String = "",
    val mood: Int? = null,
    /** File name of the recording in the app's files (see JournalAudio). */
    val audioFile: String? = null,
    /** Length of the recording in seconds. */
    val audioDuration: Double? = null,
    val transcript: String? = null,
    val transcriptStateRaw: String? = null,
    /** Language tag the recording is transcribed in. */
    val transcriptLanguage: String? = null,
) {
    /** Where turning the recording into text stands. */
    enum class Transcript { working, waiting, done, failed }

    /** Null for a note that never went to transcription. */
    val transcriptState: Transcript?
        get() = Transcript.entries.firstOrNull { it.name == transcriptStateRaw }

    fun withTranscriptState(state: Transcript): JournalEntry = copy(transcriptStateRaw = state.name)

    /** What the note reads: the typed text, then the transcript. */
    val body: String
        get() = listOfNotNull(text.ifBlank { null }, transcript?.ifBlank { null }).joinToString("\n\n")
}

/** One drink. */
@Serializable
data class WaterLog(
    val uid: String = newUid(),
    val date: Double = nowSeconds(),
    val millilitres: Int = 250,
)

@Serializable
data class Workout(
    val uid: String = newUid(),
    val date: Double = nowSeconds(),
    val minutes: Int = 20,
    val kindRaw: String = Kind.strength.name,
) {
    /** [icon] names a JournalSymbol. */
    enum class Kind(val titleKey: String, val icon: String) {
        strength("Strength", "dumbbell"),
        cardio("Cardio", "figureIndoorCycle"),
        walk("Walk", "figureWalk"),
        stretch("Stretching", "figureFlexibility"),
    }

    val kind: Kind get() = Kind.entries.firstOrNull { it.name == kindRaw } ?: Kind.strength
}

@Serializable
data class JournalReminder(
    val uid: String = newUid(),
    val title: String = "",
    val due: Double = nowSeconds(),
    val repeatsRaw: String = Repeat.never.name,
    val done: Boolean = false,
) {
    enum class Repeat(val titleKey: String, internal val unit: JournalCalendar.Unit?) {
        never("Once", null),
        daily("Daily", JournalCalendar.Unit.day),
        weekly("Weekly", JournalCalendar.Unit.week),
        monthly("Monthly", JournalCalendar.Unit.month),
    }

    val repeats: Repeat get() = Repeat.entries.firstOrNull { it.name == repeatsRaw } ?: Repeat.never

    /** The occurrence to show or ring: a one-off is its due time (even when past); a repeating one is
     *  its first occurrence at or after [now]. Null once done. */
    fun nextDue(now: Double, zone: ZoneId): Double? {
        if (done) return null
        val unit = repeats.unit ?: return due
        if (due >= now) return due
        // Counted from the first due time each step, so a reminder on the 31st stays on the last day of
        // short months and comes back to the 31st after them.
        var k = maxOf(0L, ((now - due) / unit.approxSeconds).toLong() - 1)
        while (true) {
            val t = JournalCalendar.adding(unit, k, due, zone)
            if (t >= now) return t
            k++
        }
    }
}

@Serializable
data class PortCall(
    val uid: String = newUid(),
    val port: String = "",
    val eta: Double? = null,
    val etd: Double? = null,
    /** The port's offset from UTC. */
    val utcOffsetMinutes: Int = 0,
    val notes: String = "",
) {
    val offsetLabel: String get() = offsetLabel(utcOffsetMinutes)

    companion object {
        /** "UTC", "UTC+5:30", "UTC−3". */
        fun offsetLabel(minutes: Int): String {
            if (minutes == 0) return "UTC"
            val sign = if (minutes < 0) "−" else "+"
            val h = Math.abs(minutes) / 60
            val m = Math.abs(minutes) % 60
            return if (m == 0) "UTC$sign$h" else "UTC$sign$h:${m.toString().padStart(2, '0')}"
        }
    }
}

@Serializable
data class Contract(
    val uid: String = newUid(),
    val vessel: String = "",
    val signOn: Double? = null,
    val expectedSignOff: Double? = null,
)

/** A certificate, medical, passport or visa with its expiry date. */
@Serializable
data class JournalDocument(
    val uid: String = newUid(),
    val name: String = "",
    val kindRaw: String = Kind.certificate.name,
    val number: String = "",
    val expiry: Double = nowSeconds(),
) {
    enum class Kind(val titleKey: String) {
        certificate("Certificate"), medical("Medical"), passport("Passport"), visa("Visa"), other("Other"),
    }

    val kind: Kind get() = Kind.entries.firstOrNull { it.name == kindRaw } ?: Kind.other

    /** Calendar days from today to the expiry day; negative once expired. */
    fun daysLeft(now: Double, zone: ZoneId): Int =
        ChronoUnit.DAYS.between(JournalCalendar.day(now, zone), JournalCalendar.day(expiry, zone)).toInt()

    /** Inside the first expiry warning (180 days): renewing takes time ashore. */
    fun renewalDue(now: Double, zone: ZoneId): Boolean = daysLeft(now, zone) <= RENEWAL_DAYS

    companion object {
        /** Days before expiry that a warning goes out. */
        val warningDays = listOf(180, 90, 30, 7)
        const val RENEWAL_DAYS = 180
    }
}

/** Everything the journal keeps, saved as one file. */
@Serializable
data class JournalData(
    val entries: List<JournalEntry> = emptyList(),
    val water: List<WaterLog> = emptyList(),
    val workouts: List<Workout> = emptyList(),
    val ports: List<PortCall> = emptyList(),
    val reminders: List<JournalReminder> = emptyList(),
    val documents: List<JournalDocument> = emptyList(),
    val contracts: List<Contract> = emptyList(),
    val cup: Int = 250,
    val waterGoal: Int = 2000,
    val waterReminders: Boolean = false,
    val wakeHour: Int = 7,
    val sleepHour: Int = 22,
)
