/*
 * Each voice script is an extension getter on GMDSS, so every read builds a fresh Script. Its
 * title and note go through the engine's t at that moment. The spoken lines stay untranslated.
 * Their tokens must match the keys GMDSS.fill knows or the names ScriptText maps to labels, and an
 * unknown token shows by its bare name. An empty string marks a pause.
 */
package com.galbenor.bridgecon.core.gmdss

/**
 * The voice scripts, in the order of the Radio Regulations (Art. 32, 33) and Res. 349. Tokens in
 * braces are filled by [GMDSS.fill]; the others stay blanks to fill by voice.
 */

internal val GMDSS.mayday: Script get() = Script(
    t("MAYDAY"),
    listOf(
        "MAYDAY, MAYDAY, MAYDAY",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "",
        "MAYDAY {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "MY POSITION {position}",
        "{nature}",
        "{help}",
        "{persons} PERSONS ON BOARD",
        "OVER",
    ),
    t("Slowly and clearly. Spell the name and call sign in the phonetic alphabet if asked."),
)

/**
 * {distressed} is not one of fill's keys, so it reaches the reader as the blank "ship in
 * distress". {position} here is this ship's own position.
 */
internal val GMDSS.ackVoice: Script get() = Script(
    t("Acknowledge a distress"),
    listOf(
        "MAYDAY",
        "{distressed}, {distressed}, {distressed}",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}",
        "RECEIVED MAYDAY",
        "",
        "MY POSITION {position}",
        "OVER",
    ),
    t("Then give your speed and the time you can reach them, if the Master so decides."),
)

/**
 * Only {name}, {callsign} and {mmsi} get filled here; the station, channel, time and the
 * distressed ship's details all stay blanks.
 */
internal val GMDSS.maydayRelay: Script get() = Script(
    t("MAYDAY RELAY"),
    listOf(
        "MAYDAY RELAY, MAYDAY RELAY, MAYDAY RELAY",
        "{station}, {station}, {station}",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "",
        "FOLLOWING RECEIVED ON {channel} AT {time} UTC",
        "MAYDAY {distressed}",
        "POSITION {distressPosition}",
        "{distressNature}",
        "OVER",
    ),
)

/**
 * The last line repeats {name}, {callsign} and {mmsi}, so the ship's details fill it too.
 */
internal val GMDSS.cancel: Script get() = Script(
    t("Cancel the false alert"),
    listOf(
        "ALL STATIONS, ALL STATIONS, ALL STATIONS",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "POSITION {position}",
        "",
        "CANCEL MY DISTRESS ALERT OF {time} UTC",
        "MASTER {name}, {callsign}, {mmsi}",
    ),
)

/**
 * Uses {terminal}, filled from ShipDetails.terminalID, where the radio scripts use the MMSI.
 */
internal val GMDSS.satCancel: Script get() = Script(
    t("Cancel the satellite alert"),
    listOf(
        "TO RCC {station}",
        "THIS IS {name}, CALL SIGN {callsign}",
        "TERMINAL {terminal}",
        "POSITION {position}",
        "",
        "CANCEL MY DISTRESS ALERT OF {time} UTC",
        "MASTER {name}, {callsign}, {terminal}",
    ),
)

internal val GMDSS.panpan: Script get() = Script(
    t("PAN PAN"),
    listOf(
        "PAN PAN, PAN PAN, PAN PAN",
        "ALL STATIONS, ALL STATIONS, ALL STATIONS",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "",
        "MY POSITION {position}",
        "{problem}",
        "{request}",
        "OVER",
    ),
)

internal val GMDSS.panpanCancel: Script get() = Script(
    t("Cancel the urgency"),
    listOf(
        "PAN PAN, PAN PAN, PAN PAN",
        "ALL STATIONS, ALL STATIONS, ALL STATIONS",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "",
        "CANCEL MY URGENCY MESSAGE OF {time} UTC",
        "OUT",
    ),
)

/**
 * {channel} and {warning} stay blanks to fill by voice.
 */
internal val GMDSS.securite: Script get() = Script(
    t("SÉCURITÉ"),
    listOf(
        "SÉCURITÉ, SÉCURITÉ, SÉCURITÉ",
        "ALL STATIONS, ALL STATIONS, ALL STATIONS",
        "THIS IS {name}, {name}, {name}",
        "CALL SIGN {callsign}, MMSI {mmsi}",
        "",
        "LISTEN ON CHANNEL {channel} FOR {warning}",
        "OUT",
    ),
    t("Say \"say-CURE-ee-TAY\"."),
)
