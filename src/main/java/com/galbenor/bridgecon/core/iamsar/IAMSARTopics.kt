/*
 * Defines seven search-and-rescue guidance topics as internal extension functions on TopicMaker,
 * each returning one Topic from a single topic(...) call. Each call passes, in order, an id
 * string, a Group, a title, a short subtitle, a fifth string, and a list of content entries. The
 * list mixes the results of lead, steps, points, note and links with fixed IAMSAR.Block values
 * such as Block.Turns, and topic receives them in list order. The strings passed to links are the
 * same kind of value as each topic's first argument, for example "datum" and "patterns", so
 * renaming an id means updating every links list that names it. Three topics use Group.respond and
 * four use Group.scene.
 */
package com.galbenor.bridgecon.core.iamsar

import com.galbenor.bridgecon.core.iamsar.IAMSAR.Block
import com.galbenor.bridgecon.core.iamsar.IAMSAR.Group
import com.galbenor.bridgecon.core.iamsar.IAMSAR.Topic

/**
 * Builds the person-overboard topic under Group.respond. Block.Turns sits between the "Right now"
 * steps and the "While you turn" steps, so in the list it comes directly after the step "Start the
 * recovery turn". The step strings use \" escapes to embed the shouted call inside a Kotlin string
 * literal, and ** markers to emphasise key actions. The closing links name datum and patterns, the
 * two topics that the "Not found" points rely on for working out the datum and choosing an
 * expanding square or sector.
 */
internal fun TopicMaker.mob(): Topic = topic(
    "mob", Group.respond, "Person overboard",
    "Lifebuoy, rudder, the turn back", "iamsar", listOf(
        lead("Shout, mark, turn — and never lose sight of them."),
        steps("Right now", listOf(
            "Throw a **lifebuoy with light and smoke** as close to them as you can.",
            "Seen going over? **Rudder hard over to their side** — it swings the stern and propeller away.",
            "Press **MOB** on the GNSS or ECDIS. Note the time, position and wind.",
            "Raise the alarm: **three long blasts**, shout \"Man overboard\" and the side.",
            "One lookout does nothing but **point at them** and keep them in sight.",
            "Tell the **Master** and the **engine room**; engines on stand-by.",
            "Start the **recovery turn**."
        )),
        Block.Turns,
        steps("While you turn", listOf(
            "Flag **O**; a PAN PAN or MAYDAY if the Master wants help from others.",
            "Rescue boat crew to the boat; boat ready to lower.",
            "Portable VHFs to the bridge, the deck and the boat.",
            "Pilot ladder, scrambling net and lines ready on the lee side.",
            "At night: searchlight and floodlights on the water; throw more lights if you lose them."
        )),
        points("Getting them back", listOf(
            "Come in slowly, with them on the lee side. Stop the engine before they're near the propeller.",
            "Can't help themselves? Use the rescue boat, a recovery net or a basket.",
            "After time in cold water, lift them **lying flat** if you can — lifting upright can stop the heart."
        )),
        points("Not found", listOf(
            "Datum: where they went over, moved on by the current — a person has almost no leeway.",
            "Search with an expanding square or a sector from the datum. Tell the RCC."
        )),
        links(listOf("datum", "patterns"))
    )
)

/**
 * Builds the distress-alert topic under Group.respond. Block.Eta comes straight after the "At
 * once" steps, which ask the watch to plot range, bearing and ETA, so the fixed ETA block follows
 * the step that calls for it. The lead cites SOLAS V/33 only as text, and nothing here enforces or
 * checks it. The "If you are not going" points describe when a ship is released, and the links
 * then point on to proceed and osc, the next stages of a response.
 */
internal fun TopicMaker.alert(): Topic = topic(
    "alert", Group.respond, "Distress alert received",
    "Your duty, the first minutes, ETA", "bell", listOf(
        lead("If you can help, you must go — with all speed — and tell them or the SAR service you are coming (SOLAS V/33)."),
        steps("At once", listOf(
            "Write down the **UTC**, how it came in, who, **position**, **nature**, persons on board.",
            "Call the **Master**.",
            "Plot their position: range, bearing and **ETA** from you.",
            "Radio procedure: GMDSS → *We received a distress alert*.",
            "Tell the RCC or coast station what you can offer: ETA, speed, doctor, boats, helicopter deck."
        )),
        Block.Eta,
        points("If you are not going", listOf(
            "**Log the reason.** If you had already answered the alert, tell the SAR service.",
            "You're released when the RCC requisitions other ships and they're complying, or when told help is no longer needed.",
            "Think again if they're far from land or in thin traffic: you may be the only help there is."
        )),
        links(listOf("proceed", "osc"))
    )
)

/**
 * Builds the proceeding-to-assist topic under Group.respond. It uses no fixed Block value: its
 * content comes from a lead, one steps list and two points lists, followed by links to osc,
 * patterns and survivors. Radio channels, frequencies and the AIS MMSI prefixes 970, 972 and 974
 * are plain literal text, and the prefixes end in a single ellipsis character rather than three
 * dots. Because nothing computes or validates these values, any edit must keep them accurate by
 * hand.
 */
internal fun TopicMaker.proceed(): Topic = topic(
    "proceed", Group.respond, "Proceeding to assist",
    "Listen, plot, prepare on the way", "helm", listOf(
        lead("Use the passage: arrive ready to search or to take people aboard."),
        steps("On the way", listOf(
            "Keep the watch on the distress channels: VHF ch 16 and 70, MF 2182 kHz, the satellite terminal.",
            "Get from the RCC or the casualty: exact position, nature, people, survival craft, weather on scene, who else is coming.",
            "Plot the other ships heading in. Agree speeds and who arrives first.",
            "Send the RCC your position, course, speed and ETA, and update it.",
            "Work out what the scene will need: a search, people from the water, fire-fighting, a tow."
        )),
        points("Get ready on deck", listOf(
            "Rescue boat and crew; a liferaft to moor alongside as a boarding station.",
            "Pilot ladders, scrambling nets, manropes, a line along each side at the waterline.",
            "Lifebuoys, line-throwing apparatus, heaving lines, boat hooks, a rescue basket or stretcher.",
            "Portable VHFs, signalling lamp, searchlights; floodlights for a night recovery.",
            "Blankets, dry clothing, hot drinks, first aid; a warm space for survivors.",
            "Fire-fighting gear and pumps, if there's fire."
        )),
        points("Coming up to the scene", listOf(
            "Extra lookouts, high up; at night also low on the bow, to hear shouts.",
            "Radar: a SART shows as a line of dots running away from you — it's at the end nearest you.",
            "AIS: an AIS-SART shows as MMSI 970…, a man-overboard device as 972…, an EPIRB as 974….",
            "Slow down in time. What you're looking for may be small and low in the water."
        )),
        links(listOf("osc", "patterns", "survivors"))
    )
)

/**
 * Builds the on-scene coordinator topic, the first of the Group.scene topics. The SITREP section
 * is passed through steps, while the duties, communications and safety sections are passed through
 * points. Figures in the text, such as a "no change" SITREP about every 3 hours and splitting an
 * alteration of more than 90° into two steps, are literal strings with no logic behind them. The
 * frequencies listed for ship–aircraft and aeronautical working are also plain text. The links
 * lead to patterns and ending.
 */
internal fun TopicMaker.osc(): Topic = topic(
    "osc", Group.scene, "On-scene coordinator",
    "Duties, SITREPs, communications", "radio", listOf(
        lead("The first unit there acts as OSC until the RCC names one. Merchant masters often keep it, for their time on scene."),
        points("As OSC you", listOf(
            "Get the search or rescue plan from the RCC — or make one if there's none yet.",
            "Give each unit its area, pattern, track spacing, speed and start time.",
            "Change the plan as the scene changes, and tell the RCC.",
            "Keep every unit, ship and aircraft, safely apart.",
            "Run the on-scene communications.",
            "Keep a record: who arrived and left when, areas searched, spacing used, sightings, results.",
            "Report survivors: who has them, how many, their state. Ask for what you need — MEDEVAC, more ships.",
            "Ask the RCC to release units you no longer need."
        )),
        steps("SITREPs to the RCC", listOf(
            "Send the first as soon as you know enough. Don't wait for every detail.",
            "Number them in order. A new OSC carries on the numbers.",
            "Give: situation, weather and sea, what was done and found, plans, what you need.",
            "After the first, only what has changed. In a long search a \"no change\" about every 3 hours.",
            "A final one when it's over."
        )),
        points("Communications", listOf(
            "The RCC usually names a primary and a secondary on-scene frequency. Agree what to do if a change of channel fails.",
            "Ships and aircraft rarely share radios. VHF ch 16 is the usual meeting point; 4125 kHz is for ship–aircraft; 123.1 MHz and 3023 / 5680 kHz are aeronautical on-scene frequencies.",
            "Language trouble: use the International Code of Signals and the IMO SMCP.",
            "With several aircraft the RCC may name an aircraft coordinator (ACO). You keep the overall lead."
        )),
        points("Keep it safe", listOf(
            "COLREGs apply in full during a search.",
            "Weigh the risk to your own people and ship against the chance of success.",
            "A big alteration (more than 90°) for a group of ships: order it in two steps."
        )),
        links(listOf("patterns", "ending"))
    )
)

/**
 * Builds the datum, drift and leeway topic under Group.scene. Block.Drift and Block.Radius follow
 * directly after the points that state drift = leeway + current and distance = drift × hours. As a
 * worked example, a drift of 1.5 kn over 4 hours moves the datum 6 nautical miles from the last
 * known position. A liferaft drifting at 0.5 kn with its drogue out would drift at about 1 kn
 * without it. The note places the RCC's datum ahead of this one, and the only link is to patterns.
 */
internal fun TopicMaker.datum(): Topic = topic(
    "datum", Group.scene, "Datum, drift and leeway",
    "Where to search, worked out", "pin", listOf(
        lead("The datum is the last known position moved on by the drift since then."),
        points("How it drifts", listOf(
            "**Leeway:** the wind pushes the object downwind. Higher, lighter objects go faster.",
            "**Current:** the water carries everything, people included.",
            "**Drift = leeway + current**, added as vectors. Distance = drift × hours since the incident (or the last datum).",
            "A person in the water has almost no leeway: they go with the current.",
            "A liferaft without its drogue goes about twice as fast as one with it out.",
            "Measure the current on your way in: your set and drift since the last good fix."
        )),
        Block.Drift,
        Block.Radius,
        points("Where survivors usually are", listOf(
            "Found wreckage or oil? Survival craft are usually downwind of it.",
            "A ship abandoned long before she sank can leave her rafts upwind of the wreck.",
            "A half-sunk hull drifts slower than a raft, and off the wind."
        )),
        note("The RCC's datum and plan come first. This is for when you must start on your own."),
        links(listOf("patterns"))
    )
)

/**
 * Builds the search-patterns topic under Group.scene. Block.Patterns comes straight after the lead
 * and before the "Which one" points, which name the patterns by situation. The track-spacing
 * points refer to S and to the manual's table only in text, with no numeric spacing supplied.
 * Unlike most topics in this file, its list ends with a points entry and has no links entry.
 */
internal fun TopicMaker.patterns(): Topic = topic(
    "patterns", Group.scene, "Search patterns",
    "Choose, set the spacing, steer the legs", "search", listOf(
        lead("Pick by how well you know the position, how big the area is and how many units you have."),
        Block.Patterns,
        points("Which one", listOf(
            "**Position well known, one ship:** expanding square; a sector for a person in the water.",
            "**Large area, several units:** parallel sweep, one sub-area each.",
            "**Lost on a known route:** track line, fast and early.",
            "**Long, narrow area:** creeping line.",
            "**Ship and aircraft with an OSC:** coordinated creeping line.",
            "**Many ships, doubtful position:** radar search in line abreast.",
            "**First on scene, more coming:** start an expanding square; the OSC can later give the others parallel sweeps through the same area."
        )),
        points("Track spacing, S", listOf(
            "Use the RCC's spacing. If you set your own, take it from the manual's table for the object and the visibility, then cut it for strong wind or a big sea.",
            "A person in the water is seen only close to: S well under a mile, even in good visibility.",
            "Poor visibility: slower, closer spacing, and accept a smaller area. A ship without radar drops astern of the others and tells the OSC."
        )),
        points("On every search", listOf(
            "Stop the engines now and then at night and in fog, and listen for shouts.",
            "Search again by night what you searched by day: lights and flares show then."
        ))
    )
)

/**
 * Builds the ending-the-search topic, the last Group.scene entry here. Its list ends with the
 * "Found" steps rather than a links entry. The lead's condition, that the most probable area has
 * been searched once, is text only: nothing here tracks search progress or decides when the phase
 * is over. The "Calling it off" points separate ocean and coastal cases, and the final step lists
 * what the report to the RCC must contain.
 */
internal fun TopicMaker.ending(): Topic = topic(
    "ending", Group.scene, "Ending the search",
    "Nothing found — or everyone found", "checklists", listOf(
        lead("The OSC normally treats the first phase as done once the most probable area has been searched once."),
        points("Nothing found yet", listOf(
            "Ask why: a wrong position, a wrong drift, the object missed in the area, or it sank.",
            "Search the same area again with the extra drift; or a bigger area; or more one way than another.",
            "New information? Plan a new area from it."
        )),
        points("Calling it off (with the RCC)", listOf(
            "Ocean: stop the active search, let the ships go on passage, tell the RCC, and ask ships in the area to keep a lookout.",
            "Coastal: decide it with the shore authorities."
        )),
        steps("Found", listOf(
            "Send the best-equipped unit to rescue.",
            "Account for everyone: ask survivors how many were aboard and what else they saw.",
            "Tell every unit the search is over.",
            "Report to the RCC: ships with survivors and where they're going, how many in each, their condition, medical help needed, and whether the wreck is a danger to navigation."
        ))
    )
)
