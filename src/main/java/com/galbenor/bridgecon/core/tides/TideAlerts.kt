package com.galbenor.bridgecon.core.tides

/** Tide alert settings, the alerts they give and the notifications made from them. */
object TideAlerts {

    /** Minutes-before choices for the HW/LW alerts. */
    val leads: List<Int> = listOf(15, 30, 60, 120)

    /** What the ship is doing; each suggests its own set of alerts. */
    enum class Situation {
        alongside, anchored, passage;

        fun title(tr: Tr): String = when (this) {
            alongside -> tr("Alongside")
            anchored -> tr("At anchor")
            passage -> tr("On passage")
        }

        /** The alerts suggested for this situation, alerts on. */
        val recommended: Settings
            get() = when (this) {
                alongside -> Settings(true, this, high = true, low = true, lead = 60, fastWater = true, window = false)
                anchored -> Settings(true, this, high = true, low = true, lead = 30, fastWater = false, window = false)
                passage -> Settings(true, this, high = false, low = false, lead = 60, fastWater = false, window = true)
            }
    }

    data class Settings(
        val on: Boolean = false,
        val situation: Situation = Situation.alongside,
        val high: Boolean = true,
        val low: Boolean = true,
        val lead: Int = 60,
        val fastWater: Boolean = false,
        val window: Boolean = false,
    ) {
        /** "on;situation;high;low;lead;fastWater;window". */
        fun encode(): String = listOf(on, situation.name, high, low, lead, fastWater, window).joinToString(";")

        companion object {
            /** Null when [text] isn't what [encode] wrote. */
            fun decode(text: String): Settings? {
                val p = text.split(";")
                if (p.size != 7) return null
                val situation = Situation.entries.firstOrNull { it.name == p[1] } ?: return null
                val lead = p[4].toIntOrNull() ?: return null
                return Settings(p[0] == "true", situation, p[2] == "true", p[3] == "true", lead, p[5] == "true", p[6] == "true")
            }
        }
    }

    enum class Kind { highWater, lowWater, fastRise, fastFall, windowOpens, windowCloses }

    /** An alert due at [time] about the event at [event] ([height] m: the extreme's or the window's). */
    class Alert(val time: TideDate, val kind: Kind, val event: TideDate, val height: Double)

    /** A notification to post at [at]. */
    class Notification(val at: TideDate, val title: String, val body: String)

    /** The notifications for [alerts] ([time] formats an event's time), none while alerts are off. */
    fun notifications(
        alerts: List<Alert>, settings: Settings, port: String, now: TideDate, tr: Tr,
        time: (TideDate) -> String,
    ): List<Notification> {
        if (!settings.on) return emptyList()
        return alerts.filter { it.time > now }.map { a ->
            val h = f2(a.height)
            val body = when (a.kind) {
                Kind.highWater -> tr("High water %@ at %@, %@ m", port, time(a.event), h)
                Kind.lowWater -> tr("Low water %@ at %@, %@ m", port, time(a.event), h)
                Kind.fastRise -> tr("Fast rise begins at %@: half the range in the next two hours", port)
                Kind.fastFall -> tr("Fast fall begins at %@: half the range in the next two hours", port)
                Kind.windowOpens -> tr("Tide reaches %@ m at %@: the window opens", h, port)
                Kind.windowCloses -> tr("Tide falls below %@ m at %@: the window closes", h, port)
            }
            Notification(a.time, title(a.kind, tr), body)
        }
    }

    fun title(kind: Kind, tr: Tr): String = when (kind) {
        Kind.highWater -> tr("High water soon")
        Kind.lowWater -> tr("Low water soon")
        Kind.fastRise -> tr("Fast rise")
        Kind.fastFall -> tr("Fast fall")
        Kind.windowOpens -> tr("Tidal window opens")
        Kind.windowCloses -> tr("Tidal window closes")
    }
}
