/*
 * Builds three emergency checklists as GMDSS extension functions: a ship in distress, a received
 * distress alert, and cancelling a false alert. Each returns a Flow made of cards keyed by string
 * ids, starting from the id passed after the emergency flag. Each ask gives two labelled answers
 * that lead to two ids, each act gives one next id plus an optional ch alternative, say shows a
 * script, and end closes the flow. Control moves only by id, so renaming an id means updating
 * every card that points to it, including shared targets such as r.ackSay, c.say, d.follow and
 * d.epirbQ.
 */
package com.galbenor.bridgecon.core.gmdss

/**
 * Distress-alert decision trees with a Yes branch and a No branch at every fork:
 * a ship in distress, a received distress alert, and cancelling a false alert.
 * Every source sits in [Flow.sources].
 */

private const val informTitle = "Inform the **coast station or RCC**. Log it."
/**
 * Shared by the received flow in two ways. r.inform passes it as plain detail, while r.informOnly
 * wraps it in t() and nests it into the %@ placeholder after the "never relay" warning. Because of
 * that, an edit here changes both cards, and both of them lead on to r.relayQ. r.hfNothing reuses
 * only informTitle and supplies its own detail text. informTitle keeps its ** markers whether it
 * is passed raw to act or wrapped in t() for Card, so the bold styling appears in both cases.
 */
private const val informDetail = "Voice call, an individual DSC call to the station, or a satellite distress-priority message."

// --- 1. Ship in distress -----------------------------------------------------------

internal fun GMDSS.distressFlow(): Flow = flow(
    "distress", "We are in distress", "Alert · MAYDAY · EPIRB", "epirb", emergency = true,
    "d.order",
    listOf(
        ask("d.order", "First", "person.badge.shield.checkmark",
            "Has the **Master** ordered a distress alert?",
            "Distress = the ship or a person in grave and imminent danger, needing help now.",
            "No", "d.notDistress", "Yes, ordered", "d.leaving"),
        act("d.notDistress", "Not distress", "exclamationmark.bubble",
            "Serious but not imminent? Use **urgency \u2014 PAN PAN** \u2014 or call the RCC.", null,
            "Go to PAN PAN", "u.master"),

        ask("d.leaving", "First", "figure.walk.departure",
            "Leaving the ship **right now**?", null,
            "Still aboard", "d.time", "Abandoning", "d.abandon"),
        act("d.abandon", "Abandon ship",
            "lifepreserver", "Take the **VHF, SART and EPIRB** to the survival craft. Switch EPIRB and SART **on** \u2014 leave them on.",
            "Lanyard to the craft or a person \u2014 never to the ship.", "Done", "d.craft",
            ch("Alert first", "d.time")),
        act("d.craft", "In the craft",
            "antenna.radiowaves.left.and.right", "SART on its pole, antenna **at least 1 m above the sea**.",
            "When a radar triggers it, its light or sound changes \u2014 then call on ch 16 and use flares.",
            "Done", "d.end"),

        ask("d.time", "VHF DSC \u00b7 ch 70", "timer",
            "Time to set the position and the nature?", null,
            "No \u2014 now!", "d.press", "Yes", "d.pos"),
        ask("d.pos", "VHF DSC \u00b7 ch 70", "location",
            "**Position and UTC** right on the DSC screen?", null,
            "No", "d.typePos", "Yes", "d.nature"),
        act("d.typePos", "VHF DSC \u00b7 ch 70", "keyboard",
            "Type **lat, long and the UTC** of that position.",
            "The set warns at 4 h old; after 23.5 h it's erased and the alert goes without position.", "Done", "d.nature",
            ch("No time", "d.press")),
        act("d.nature", "VHF DSC \u00b7 ch 70", "list.bullet",
            "**DISTRESS menu \u2192 nature.** Mode: telephony.",
            "Fire, flooding, collision, grounding, listing, sinking, adrift, abandoning, piracy, man overboard.",
            "Done", "d.press",
            ch("Skip", "d.press")),

        act("d.press", "Send the alert", "hand.point.up.left.fill",
            "Lift the cover. **Hold DISTRESS 3 seconds** \u2014 until the light is steady and the beeping stops.",
            "Some sets need 5 s. Nothing set? It goes as an undesignated alert.", "Sent", "d.ch16"),
        act("d.ch16", "Voice", "speaker.wave.3.fill",
            "VHF to **ch 16, high power, dual-watch OFF**.",
            "MF: 2182 kHz. HF: the voice frequency of the same band.", "Done", "d.details"),

        // Position and situation entered here go into the MAYDAY message.
        Card("d.details", t("For the MAYDAY"), "square.and.pencil",
            t("Position and what's happening"),
            t("They go straight into the message."),
            Card.Tone.act, ch("Skip", "d.mayday"), ch("Ready", "d.mayday"), includeDetails = true),
        say("d.mayday", "Say it \u00b7 ch 16", mayday, "d.ack"),

        ask("d.ack", "Answer?", "ear",
            "Acknowledged by a coast station, RCC or ship?",
            "The DSC set repeats the alert by itself every 3.5\u20134.5 minutes until acknowledged.",
            "No answer", "d.noAnswer", "Yes", "d.follow"),
        act("d.follow", "In contact", "person.2.wave.2",
            "Follow the **RCC or coast station**. Keep the watch on the voice channel.", "Log everything in UTC.",
            "Done", "d.epirbQ"),

        act("d.noAnswer", "No answer", "power",
            "**Don't switch the DSC set off.**",
            "Newer sets send a self-cancel when switched off.", "Understood", "d.checkSet",
            warn = true),
        act("d.checkSet", "No answer", "slider.horizontal.3",
            "Keep calling MAYDAY. Check: **high power, dual-watch off, squelch, PTT released**.", null,
            "Answered now", "d.follow", ch("Still nothing", "d.second")),

        ask("d.second", "Second alert", "antenna.radiowaves.left.and.right",
            "Which other way do you have?", "No HF and no satellite? The EPIRB is next.",
            "HF DSC", "d.hf", "Satellite", "d.sat"),
        act("d.hf", "HF DSC", "dot.radiowaves.left.and.right",
            "One HF band, **wait 3 min** for an acknowledgement, then the next. **8 MHz (8414.5 kHz)** first.",
            "The button alone sends on all six bands. Voice on the same band; after an all-band alert use 8291 kHz.",
            "Done", "d.epirbQ",
            ch("Satellite too", "d.sat")),
        act("d.sat", "Satellite", "globe",
            "Lift the cover, **hold DISTRESS 3 s**. It reaches an RCC only \u2014 keep the VHF going.",
            "Inmarsat C: no LES acknowledgement in 5 min \u2192 send again, then a distress-priority MAYDAY message through the same LES. Iridium repeats by itself.",
            "Done", "d.epirbQ",
            ch("HF too", "d.hf")),

        ask("d.epirbQ", "EPIRB", "dot.radiowaves.up.forward",
            "Is help **already with you**?", null,
            "No", "d.epirbOn", "Yes", "d.epirbNo"),
        act("d.epirbOn", "EPIRB", "dot.radiowaves.up.forward",
            "Take it from the bracket, **switch on**, upright under open sky. **Leave it on.**",
            "Lanyard to the craft or a person \u2014 never the ship. Float-free: starts by itself in the water.",
            "Done", "d.end"),
        act("d.epirbNo", "EPIRB", "dot.radiowaves.up.forward",
            "**Don't** switch the EPIRB on.",
            "Help is already there \u2014 it would only start a second search.", "Understood", "d.end", warn = true),

        end("d.end", "Keep the watch. Log everything in UTC.",
            "Keep calling until answered. Try every way you have: VHF, MF/HF, satellite, EPIRB.")
    ),
    sources = listOf(
        "RR 32.3\u201332.13E", "M.493-16", "M.541-11 A3",
        "MSC.1/Circ.1656", "MSC/Circ.862", "MSC.471(101)", "Handbook pp. 39, 50, 62, 93"
    )
)

// --- 2. We received the alert ------------------------------------------------------

internal fun GMDSS.receivedFlow(): Flow = flow(
    "received", "We received a distress alert", "IMO flow, one decision at a time",
    "bell", emergency = true,
    "r.first",
    listOf(
        act("r.first", "First", "square.and.pencil",
            "Write down **UTC, channel, MMSI, position, nature**. **Tell the Master now.**",
            "MMSI starting 972 = a man-overboard device: a person in the water, no voice.", "Done", "r.noAck"),
        act("r.noAck", "First", "hand.raised.fill",
            "**Don't acknowledge by DSC.**",
            "Only if a coast station or RCC tells you \u2014 it stops their automatic alerts.", "Understood", "r.band", warn = true),

        ask("r.band", "Where?", "dot.radiowaves.left.and.right",
            "Where did the alert come in?", null,
            "VHF / MF", "r.vhf", "HF", "r.hf"),

        // VHF / MF
        ask("r.vhf", "VHF / MF", "ear",
            "Listen **5 min** on ch 16 / 2182. Acknowledged by shore \u2014 or distress traffic going on?",
            "Near coast stations, give them time to answer first.", "Nothing heard", "r.vhfNothing",
            "Yes", "r.vhfHelp", 300),
        ask("r.vhfNothing", "VHF / MF", "repeat",
            "Is the DSC alert **still repeating**?", null,
            "Stopped", "r.informOnly", "Repeating", "r.ackVoice"),
        act("r.ackVoice", "VHF / MF", "speaker.wave.3.fill",
            "Acknowledge **by voice** on ch 16 / 2182.",
            "Never an all-ships DSC distress relay.", "Next", "r.ackSay"),
        say("r.ackSay", "Say it", ackVoice, "r.inform"),
        act("r.inform", "Then", "phone.arrow.up.right",
            informTitle,
            informDetail,
            "Done", "r.relayQ"),
        Card("r.informOnly", t("VHF / MF"), "phone.arrow.up.right",
            t(informTitle),
            t("Never send an all-ships DSC distress relay. %@",
                t(informDetail)),
            Card.Tone.act, null, ch("Done", "r.relayQ")),

        ask("r.vhfHelp", "VHF / MF", "lifepreserver",
            "Can your ship help?", "The Master decides.",
            "No", "r.log", "Yes", "r.ackHelp"),
        act("r.ackHelp", "VHF / MF", "speaker.wave.3.fill",
            "Acknowledge **by voice** to the ship in distress.",
            "DSC acknowledgement only if the coast station or RCC tells you.", "Next", "r.ackSay"),
        act("r.log", "Stand by", "book.closed",
            "**Log** the alert and **why you are not going**. Reset the DSC alarm. Keep the watch.",
            "Tell the RCC you are not proceeding (SOLAS V/33). Keep listening on ch 16 / 2182 kHz \u2014 or the HF band it came on.",
            "Done", "r.end"),

        // HF
        ask("r.hf", "HF", "ear",
            "Listen on the HF voice of the same band. Acknowledged, relayed \u2014 or traffic going on?",
            "Don't acknowledge. Nothing in 1\u20132 minutes? Try another band \u2014 8 MHz first.",
            "Nothing", "r.hfNothing", "Yes", "r.hfHelp", 300),
        act("r.hfNothing", "HF", "phone.arrow.up.right",
            informTitle,
            "A DSC distress relay only if the coast station or RCC tells you \u2014 to that one station, started by hand.",
            "Done", "r.end"),
        ask("r.hfHelp", "HF", "lifepreserver",
            "Can your ship help?", "The Master decides.",
            "No", "r.log", "Yes", "r.hfOffer"),
        act("r.hfOffer", "HF", "phone.arrow.up.right",
            "Contact the **RCC** and offer help. Log it.",
            "Don't acknowledge by DSC.", "Done", "r.end"),

        ask("r.relayQ", "MAYDAY RELAY?", "arrow.triangle.branch",
            "Does the ship in distress need a **MAYDAY RELAY** from you?",
            "Only if: it can't alert itself and the Master wants more help \u00b7 a coast station or RCC tells you \u00b7 its voice MAYDAY got no answer in 5 min.",
            "No", "r.end", "Yes", "r.relayTo"),
        act("r.relayTo", "MAYDAY RELAY", "phone.arrow.up.right",
            "Relay to **one coast station or RCC** \u2014 by voice if they listen, an individual DSC relay if not.",
            "ALL STATIONS by voice only if you can't reach shore.", "Next", "r.relaySay"),
        say("r.relaySay", "Say it", maydayRelay, "r.end"),

        end("r.end", "Log everything in UTC.",
            "Books from 2017 and before let a ship DSC-acknowledge after 5 minutes. The IMO circular (2026) says only when a coast station or RCC tells you \u2014 this follows it.")
    ),
    sources = listOf(
        "MSC.1/Circ.1657/Rev.1 (6 Jul 2026) flow diagrams 1\u20132",
        "RR 32.19\u201332.35", "M.541-11 A3-1, A3-6", "M.585"
    )
)

// --- 3. Cancel a false alert -------------------------------------------------------

internal fun GMDSS.cancelFalseFlow(): Flow = flow(
    "cancel", "Cancel a false alert", "At once \u2014 no penalty for cancelling",
    "cancel", emergency = true,
    "c.start",
    listOf(
        act("c.start", "Don't be afraid", "xmark.octagon",
            "Cancel **at once**. Authorities normally take **no action** against a ship that cancels.",
            "An alert that is NOT cancelled can be reported as an infringement.", "Cancel now", "c.what"),
        ask("c.what", "What sent it?", "questionmark.circle",
            "What sent the false alert?", null,
            "Something else", "c.other", "DSC radio", "c.dsc"),
        ask("c.other", "What sent it?", "questionmark.circle",
            "Satellite, or a beacon?", null,
            "EPIRB / MOB", "c.beacon", "Satellite", "c.sat"),
        ask("c.beacon", "What sent it?", "dot.radiowaves.up.forward",
            "EPIRB or a man-overboard device?", null,
            "MOB device", "c.mob", "EPIRB", "c.epirb"),

        // DSC
        act("c.dsc", "DSC", "list.bullet.rectangle",
            "Follow the **cancel steps on the screen**.",
            "Or switch off, wait 10 seconds, switch on, follow the screen. Has DSC self-cancel? Use it.",
            "Done", "c.voice"),
        act("c.voice", "DSC", "speaker.wave.3.fill",
            "Go to voice: **ch 16 / 2182 kHz / HF voice \u2014 on every band you used**.", null,
            "Done", "c.say"),
        say("c.say", "Say it", cancel, "c.listen"),
        act("c.listen", "Then", "ear",
            "Keep listening on that band. **Answer any calls.**", null,
            "Done", "c.rcc"),
        act("c.rcc", "Then", "phone.arrow.up.right",
            "Tell the **RCC or coast station** by any means. **Log it.**", null,
            "Done", "c.end"),

        // Satellite
        act("c.sat", "Satellite", "globe",
            "Send a **distress-priority** message to the RCC \u2014 Inmarsat C through the **same LES**.",
            "By voice: the same words as the DSC cancel, with the terminal ID.", "Next", "c.satSay"),
        say("c.satSay", "Send it", satCancel, "c.end", done = "Sent"),

        // EPIRB
        act("c.epirb", "EPIRB", "power",
            "Switch the EPIRB **off** at once.", null,
            "Done", "c.epirbCall"),
        act("c.epirbCall", "EPIRB", "phone.arrow.up.right",
            "Call the **RCC** through a coast station or LES. Give the **HEX ID**. Cancel.", null,
            "Done", "c.end"),

        // MOB
        act("c.mob", "MOB device", "power",
            "Switch the MOB device **off** \u2014 it sends a self-cancel.", null,
            "Done", "c.mobVoice"),
        act("c.mobVoice", "MOB device", "speaker.wave.3.fill",
            "Then cancel **by voice on ch 16**.", null, "Next", "c.say"),

        end("c.end", "Cancelled. Log it in UTC.",
            "Time, channel or terminal, who you told.")
    ),
    sources = listOf("Res. 349 (Rev.WRC-23)", "RR 32.10A, 32.53E",
        "M.493-16 Annex 4", "MSC.514(105)", "USCG NAVCEN")
)
