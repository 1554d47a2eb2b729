package com.galbenor.bridgecon.core.buoyage

/**
 * A mark's light: its chart notation, its period and the flashes within one period.
 * [character] is the English key of its summary, with `%@` for the period.
 */
data class Light(
    val label: String,
    val period: Double,
    val flashes: List<Flash>,
    val character: String,
) {
    /** A flash [length] seconds long, [start] seconds into the period. */
    data class Flash(val start: Double, val length: Double, val lamp: IALA.Lamp)

    /** The lamps the light shows, in order of first flash. */
    val lampSet: List<IALA.Lamp> get() = flashes.map { it.lamp }.distinct()

    /** The lamp lit at [t] seconds, or null in the dark. */
    fun lamp(t: Double): IALA.Lamp? {
        val at = ((t % period) + period) % period
        return flashes.firstOrNull { at >= it.start && at < it.start + it.length }?.lamp
    }

    fun summary(tr: Tr = English): String = tr(character, listOf(Rhythm.seconds(period, tr)))

    companion object {
        private fun abbr(lamp: IALA.Lamp) = when (lamp) {
            IALA.Lamp.white -> ""
            IALA.Lamp.red -> " R"
            IALA.Lamp.green -> " G"
            IALA.Lamp.yellow -> " Y"
            IALA.Lamp.blue -> " Bu"
        }

        private fun secs(p: Double) = " ${if (p == Math.rint(p)) p.toLong().toString() else p.toString()}s"

        private fun run(lamp: IALA.Lamp, starts: List<Double>, length: Double) = starts.map { Flash(it, length, lamp) }

        /** Flashing: [count] flashes of 0.5 s, 1.5 s apart. */
        fun fl(lamp: IALA.Lamp, period: Double, count: Int = 1) = Light(
            (if (count == 1) "Fl" else "Fl($count)") + abbr(lamp) + secs(period), period,
            run(lamp, List(count) { it * 1.5 }, 0.5),
            if (count == 1) "One flash every %@" else if (count == 2) "Two flashes every %@" else "$count flashes every %@",
        )

        /** Composite group flashing (2+1): the preferred channel's light. */
        fun fl21(lamp: IALA.Lamp, period: Double) = Light(
            "Fl(2+1)" + abbr(lamp) + secs(period), period,
            run(lamp, listOf(0.0, 1.5, 4.0), 0.5), "Two flashes, then one, every %@",
        )

        /**
         * Quick (60 a minute) or very quick (120): continuous when [count] is 0, else a group of
         * [count], followed by a 2 s long flash when [long] is set.
         */
        fun quick(lamp: IALA.Lamp, veryQuick: Boolean, count: Int = 0, period: Double = 0.0, long: Boolean = false): Light {
            val step = if (veryQuick) 0.5 else 1.0
            val name = if (veryQuick) "VQ" else "Q"
            if (count == 0) return Light(
                name + abbr(lamp), step, run(lamp, listOf(0.0), step * 0.4),
                if (veryQuick) "Very quick: 120 flashes a minute, without a break" else "Quick: 60 flashes a minute, without a break",
            )
            val flashes = run(lamp, List(count) { it * step }, step * 0.4) +
                (if (long) listOf(Flash(count * step, 2.0, lamp)) else emptyList())
            val words = mapOf(3 to "Three", 6 to "Six", 9 to "Nine")[count] ?: "$count"
            return Light(
                "$name($count)" + (if (long) "+LFl" else "") + abbr(lamp) + secs(period), period, flashes,
                "$words ${if (veryQuick) "very quick" else "quick"} flashes" + (if (long) " and a long one" else "") + " every %@",
            )
        }

        fun iso(lamp: IALA.Lamp, period: Double) = Light(
            "Iso" + abbr(lamp) + secs(period), period, run(lamp, listOf(0.0), period / 2), "Equal light and dark, every %@")

        fun oc(lamp: IALA.Lamp, period: Double) = Light(
            "Oc" + abbr(lamp) + secs(period), period, run(lamp, listOf(0.0), period * 0.75), "Light longer than dark, every %@")

        fun lfl(lamp: IALA.Lamp, period: Double) = Light(
            "LFl" + abbr(lamp) + secs(period), period, run(lamp, listOf(0.0), 2.0), "One long flash every %@")

        /** Morse A: a dot then a dash. */
        fun morseA(lamp: IALA.Lamp, period: Double) = Light(
            "Mo(A)" + abbr(lamp) + secs(period), period,
            listOf(Flash(0.0, 0.5, lamp), Flash(1.0, 1.5, lamp)), "Morse A, dot and dash, every %@")

        /** Alternating: 1 s of each lamp in turn, 0.5 s dark between. */
        fun alternating(a: IALA.Lamp, b: IALA.Lamp, period: Double) = Light(
            "Al." + abbr(a).trim() + "." + abbr(b).trim() + secs(period), period,
            listOf(Flash(0.0, 1.0, a), Flash(1.5, 1.0, b)), "Two colours by turns, every %@")
    }
}
