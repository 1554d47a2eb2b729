/*
 * Builds GMDSS radio procedures as extension functions on GMDSS, each a single call to flow with
 * an id, title, subtitle, icon name, a false flag, the first step's id, a list of steps and a list
 * of reference strings. Steps link by string id: an ask gives two answer labels, each with a
 * target id, an act or say gives one next id, and end closes a path. Renaming an id therefore
 * means changing every step that targets it. In the urgency flow, sending splits at u.which into
 * PAN PAN from u.medical and SÉCURITÉ from s.near, receiving runs u.rx and u.rxType to u.log, and
 * every branch ends at u.end.
 */
package com.galbenor.bridgecon.core.gmdss

/** The radio procedures: urgency and safety calls, survival gear, and keeping a watch. */

fun GMDSS.urgencyFlow() = flow(
    "urgency",
    "Urgency & safety",
    "PAN PAN · SÉCURITÉ · medical",
    "bubble",
    false,
    "u.start",
    listOf(
        ask(
            "u.start",
            "Urgency & safety",
            "arrow.left.arrow.right",
            "Sending one, or did you receive one?",
            null,
            "Received", "u.rx", "Sending", "u.which",
        ),
        ask(
            "u.which",
            "Sending",
            "exclamationmark.bubble",
            "A ship or a person at risk — or a warning to ships?",
            "Risk = engine failure near danger, a sick or injured person. " +
                "Warning = navigation, weather, ice, wreck.",
            "Warning", "s.near", "At risk", "u.medical",
        ),
        // PAN PAN.
        ask(
            "u.medical",
            "PAN PAN",
            "cross.case",
            "Is it **medical advice** you need?",
            null,
            "No", "u.master", "Yes", "u.tmas",
        ),
        act(
            "u.tmas",
            "Medical",
            "stethoscope",
            "Call a **coast station or RCC** — they connect you to a doctor (TMAS).",
            "DSC: individual urgency call to the coast station. " +
                "Inmarsat codes: 32 advice, 38 evacuation, 39 assistance.",
            "Done",
            "u.end",
            ch("PAN PAN too", "u.master"),
        ),
        act(
            "u.master",
            "PAN PAN",
            "person.badge.shield.checkmark",
            "On the **Master's authority** only.",
            null,
            "Authorised",
            "u.dsc",
        ),
        act(
            "u.dsc",
            "PAN PAN",
            "dot.radiowaves.left.and.right",
            "**DSC urgency announcement** on ch 70 — all ships. Give the voice channel.",
            "MF/HF: area or individual call.",
            "Sent",
            "u.voice",
        ),
        act(
            "u.voice",
            "PAN PAN",
            "speaker.wave.3.fill",
            "Voice on **ch 16 / 2182** — or a working channel for a long or medical message.",
            null,
            "Next",
            "u.say",
        ),
        say("u.say", "Say it", panpan, "u.still"),
        ask(
            "u.still",
            "PAN PAN",
            "questionmark.circle",
            "Is help **still needed**?",
            null,
            "No — sorted", "u.cancel", "Yes", "u.end",
        ),
        say("u.cancel", "Cancel it", panpanCancel, "u.end"),
        // SÉCURITÉ — by voice only for ships close by, DSC when it's wider.
        ask(
            "s.near",
            "SÉCURITÉ",
            "location.circle",
            "Danger **only to ships close by**?",
            null,
            "No — wider", "s.dsc", "Close by", "s.voice16",
        ),
        act(
            "s.voice16",
            "SÉCURITÉ",
            "speaker.wave.3.fill",
            "Announce **by voice on ch 16** — no DSC.",
            null,
            "Next",
            "s.say",
        ),
        act(
            "s.dsc",
            "SÉCURITÉ",
            "dot.radiowaves.left.and.right",
            "**DSC safety announcement** — ch 70 all ships (MF/HF: area) — with the working channel.",
            null,
            "Sent",
            "s.say",
        ),
        say("s.say", "Say it", securite, "s.work"),
        act(
            "s.work",
            "SÉCURITÉ",
            "text.bubble",
            "Give the warning on the **working channel**.",
            "Ch 16 only if nothing else works.",
            "Done",
            "u.end",
        ),
        // Received.
        act(
            "u.rx",
            "Received",
            "hand.raised.fill",
            "An all-ships urgency or safety call: **don't acknowledge it.**",
            "Go to the channel it gives and listen.",
            "Understood",
            "u.rxType",
            null,
            true,
        ),
        ask(
            "u.rxType",
            "Received",
            "ear",
            "Which was it?",
            null,
            "SÉCURITÉ", "u.rxSafety", "PAN PAN", "u.rxUrg",
        ),
        ask(
            "u.rxUrg",
            "PAN PAN received",
            "ear",
            "Listen **at least 5 minutes**. Message heard?",
            null,
            "Nothing", "u.rxTell", "Heard it", "u.log",
            300,
        ),
        act(
            "u.rxTell",
            "PAN PAN received",
            "phone.arrow.up.right",
            "No message? **Tell a coast station.**",
            null,
            "Done",
            "u.log",
        ),
        act(
            "u.rxSafety",
            "SÉCURITÉ received",
            "ear",
            "Listen until you're sure **it isn't for you**.",
            null,
            "Done",
            "u.log",
        ),
        act(
            "u.log",
            "Log",
            "book.closed",
            "**Log it** in UTC.",
            null,
            "Logged",
            "u.end",
        ),
        end("u.end", "Done. Log it in UTC."),
    ),
    listOf("RR 33.8–33.38B", "M.541-11 A3-2, A3-3", "MSC/Circ.960", "Handbook pp. 59, 65–66, 86"),
)

/**
 * Walks survival-craft gear from sv.start. The "Using it" branch goes through sv.use to either the
 * EPIRB pair (sv.epirb, sv.lanyard) or sv.sartOrVhf. The "Spotting one" branch goes through sv.see
 * to the radar or AIS checks. Every target id is defined in this list, and every path closes at
 * sv.end. For example, Using it → SART / VHF → Radar SART → Changed visits sv.use, sv.sartOrVhf,
 * sv.sart, sv.trig, sv.flares and then sv.end. An AIS-SART read as ACTIVE and a radar sighting
 * both route to sv.report. A SART TEST goes to sv.test and ends without a report.
 */
fun GMDSS.survivalFlow(): Flow = flow(
    "survival",
    "EPIRB · SART · VHF",
    "Use it, or spot one",
    "iamsar",
    false,
    "sv.start",
    listOf(
        ask(
            "sv.start",
            "Survival craft",
            "lifepreserver",
            "Using the gear — or spotting a beacon?",
            null,
            "Spotting one", "sv.see", "Using it", "sv.use",
        ),
        ask(
            "sv.use",
            "Using it",
            "lifepreserver",
            "Which one?",
            null,
            "SART / VHF", "sv.sartOrVhf", "EPIRB", "sv.epirb",
        ),
        // EPIRB.
        act(
            "sv.epirb",
            "EPIRB",
            "dot.radiowaves.up.forward",
            "Switch on, upright, **open sky**. **Leave it on.**",
            "406 MHz to satellites, 121.5 MHz homing; newer units also GNSS and AIS. " +
                "Runs at least 48 h.",
            "Done",
            "sv.lanyard",
        ),
        act(
            "sv.lanyard",
            "EPIRB",
            "link",
            "Lanyard to the **craft or a person — never the ship**.",
            null,
            "Understood",
            "sv.end",
            null,
            true,
        ),
        // SART vs handheld VHF.
        ask(
            "sv.sartOrVhf",
            "Using it",
            "antenna.radiowaves.left.and.right",
            "Radar SART or handheld VHF?",
            null,
            "Handheld VHF", "sv.vhf", "Radar SART", "sv.sart",
        ),
        act(
            "sv.sart",
            "Radar SART",
            "antenna.radiowaves.left.and.right",
            "Switch on. On its pole, antenna **at least 1 m above the sea**.",
            "Lying flat it's seen at about 1.8 nm; at 1 m, 8–9 nm. " +
                "Battery: 96 h waiting.",
            "Done",
            "sv.trig",
        ),
        ask(
            "sv.trig",
            "Radar SART",
            "light.beacon.max",
            "Has its **light or sound changed**?",
            "It changes when a ship's or aircraft's radar triggers it.",
            "Not yet", "sv.wait", "Changed", "sv.flares",
        ),
        act(
            "sv.wait",
            "Radar SART",
            "hourglass",
            "Keep it up and on. Keep a lookout.",
            null,
            "OK",
            "sv.end",
        ),
        act(
            "sv.flares",
            "Seen!",
            "flame",
            "A radar sees you: **call on ch 16 and use flares.**",
            null,
            "Done",
            "sv.end",
        ),
        act(
            "sv.vhf",
            "Handheld VHF",
            "radio",
            "**Ch 16** — or the on-scene channel the SAR coordinator gives.",
            "Its sealed battery is for distress only: a broken seal voids the expiry date.",
            "Done",
            "sv.end",
        ),
        // Spotting.
        ask(
            "sv.see",
            "Spotting",
            "eye",
            "On the radar or on the AIS?",
            null,
            "AIS", "sv.ais", "Radar", "sv.radar",
        ),
        act(
            "sv.radar",
            "SART on radar",
            "smallcircle.filled.circle",
            "A line of **12 dots** pointing away from you: the SART is at the **dot nearest you**.",
            "Dots about 0.64 nm apart. Closer in: arcs, then circles. " +
                "6 or 12 nm range, sea clutter minimum, normal gain.",
            "Got it",
            "sv.report",
        ),
        ask(
            "sv.ais",
            "AIS-SART",
            "circle.circle",
            "Does it say **SART ACTIVE**?",
            "ID 970… — circle with a cross. 97000… or \"SART TEST\" is a test.",
            "SART TEST", "sv.test", "ACTIVE", "sv.report",
        ),
        act(
            "sv.test",
            "AIS-SART",
            "checkmark.circle",
            "A test — **no action.** Note it in the log.",
            null,
            "OK",
            "sv.end",
        ),
        act(
            "sv.report",
            "Survivors",
            "phone.arrow.up.right",
            "**Tell the Master at once** and the RCC or coast station. Log it.",
            null,
            "Done",
            "sv.end",
        ),
        end("sv.end", "Done."),
    ),
    listOf(
        "MSC.471(101)", "MSC.510(105)", "MSC.246(83)", "MSC.515(105)",
        "M.628-5", "M.585", "SOLAS IV/7", "Handbook pp. 102–104",
    ),
)

/**
 * Assembles the watch procedure by joining several pieces with +: plain listOf blocks of ask, act
 * and end steps, and check results in between. Each check carries a question, optional note, a
 * remedy text and one next id, so the watch checks form a single chain from w.c1 to w.c7. The
 * radio fit decides the branch at w.mfQ and w.hfQ: VHF only skips straight to w.c4, MF only passes
 * through w.mf, and MF/HF passes through w.hf, with all three meeting again at w.c4. After w.c7,
 * w.msg sends a quiet watch directly to w.log. A received message is split at w.msgType between
 * telling the Master and checking the route, and both rejoin at w.log before w.end.
 */
fun GMDSS.watchFlow(): Flow = flow(
    "watch",
    "On watch",
    "Check the watches, handle messages",
    "radio",
    false,
    "w.rule",
    listOf(act("w.rule", "Before anything", "hand.raised.fill", "**Ch 70 is DSC only — never talk on it.**", "Ch 16: distress, urgency, very short safety, calling. Ch 13: bridge to bridge.", "Understood", "w.c1", null, true)) +
        check("w.c1", "Watches", "dot.radiowaves.left.and.right", "DSC watch on **ch 70**?", "Continuous — every ship.", "Switch the **ch 70 DSC watch** on.", "w.mfQ") +
        listOf(
        ask("w.mfQ", "Watches", "antenna.radiowaves.left.and.right", "MF or MF/HF radio fitted?", null, "VHF only", "w.c4", "Fitted", "w.hfQ"),
        ask("w.hfQ", "Watches", "antenna.radiowaves.left.and.right", "HF as well?", null, "MF only", "w.mf", "MF/HF", "w.hf"),
    ) +
        check("w.mf", "Watches", "dot.radiowaves.left.and.right", "DSC watch on **2187.5 kHz**?", null, "Set the **2187.5 kHz** DSC watch.", "w.c4") +
        check("w.hf", "Watches", "dot.radiowaves.left.and.right", "DSC watch on **2187.5 + 8414.5 kHz + one more HF band**?", "4207.5 / 6312 / 12577 / 16804.5 — by time of day and position. A scanning receiver is fine.", "Set them on the **scanning receiver**.", "w.c4") +
        check("w.c4", "Watches", "globe", "Satellite terminal **on**?", "It brings shore-to-ship distress relays.", "Switch it **on** (if fitted).", "w.c5") +
        check("w.c5", "Watches", "speaker.wave.2", "**Ch 16** listening at the conning position?", "Keep it on unless your SMS says otherwise. 2182 kHz voice watch isn't required since 1999.", "Switch the **ch 16** watch on.", "w.c6") +
        check("w.c6", "Safety info", "doc.text", "**NAVTEX** stations on your route selected?", "518 kHz English, 490 kHz local language, 4209.5 kHz tropics. Types A, B, D and L can't be switched off.", "Select the **stations on your route**.", "w.c7") +
        check("w.c7", "Safety info", "globe.europe.africa", "**EGC** set to your NAVAREA / METAREA, position updated in the last 4 h?", "After 12 h without, it prints everything for the ocean region.", "Set the **area** and update the **position**.", "w.msg") +
        listOf(
        ask("w.msg", "Messages", "tray.and.arrow.down", "A message came in?", null, "No", "w.log", "Yes", "w.msgType"),
        ask("w.msgType", "Messages", "exclamationmark.triangle", "Distress or SAR?", "Order of importance: distress → urgency → safety → routine.", "No — warning", "w.navwarn", "Yes", "w.master"),
        act("w.master", "Messages", "person.fill.badge.plus", "**Tell the Master at once.**", null, "Told", "w.log"),
        act("w.navwarn", "Messages", "map", "Check it against **your route and the chart**.", null, "Checked", "w.log"),
        act("w.log", "Radio log", "book.closed", "Log it **in UTC**.", "Distress, urgency and safety calls heard; tests, faults, lost contact. Ink, one line through mistakes — never erase.", "Logged", "w.end"),
        end("w.end", "Watch set. Keep listening."),
    ),
    listOf("SOLAS IV/12, IV/17", "RR 31.18, 33.43–33.46", "RR Appendix 16", "MSC.1/Circ.1645", "MSC.1/Circ.1403/Rev.2", "MSC.1/Circ.1364/Rev.2", "MGN 324", "AMSA 343", "Handbook pp. 33, 74, 119"),
)
