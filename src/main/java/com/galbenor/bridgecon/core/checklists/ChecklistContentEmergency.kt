/*
 * Supplies the emergency checklist content as extension functions on ChecklistBuilder. Each
 * function makes one call to list with fixed literal arguments: an id, a title, a heading line, an
 * icon-like name, Checklists.Group.emergency and a source line, then a list of S calls wrapping P
 * calls. No function reads state or input, so the result depends only on these literals and the
 * builder. P calls are passed in the order written, so reordering lines reorders what is handed
 * over. Piracy alone has several labelled S entries, and steeringFailure alone has P calls with
 * three strings.
 */
package com.galbenor.bridgecon.core.checklists

/** Emergency checklists — steering, engine, blackout, collision, grounding, MOB, fire, flooding, search and rescue, abandon ship, piracy, cyber, enclosed space. */
internal fun ChecklistBuilder.steeringFailure() = list("steering", "Steering failure", "Immediate actions", "helm", Checklists.Group.emergency, "BPG C3 · SOLAS V/26",
    listOf(S(
        P("Change to the other pump or system, then non-follow-up",
          "Start the other pump / switch to the other system.",
          "Still nothing: NFU tiller or the override."),
        P("Master called; engine room told",
          "Say what failed and what you've done."),
        P("Speed reduced or stopped — keep clear of danger and traffic",
          "Use the engine to keep out of trouble; stop if needed."),
        P("NUC lights or shapes shown; sound signals; traffic and VTS warned",
          "Two all-round red lights or two balls.",
          "SECURITE on VHF with your position and situation."),
        P("Emergency steering from the steering flat",
          "Crew there with communications; watch the rudder indicator."),
        P("Anchors ready if in shallow water",
          "Forward station manned."),
        P("Times and positions logged; VDR saved",
          "Record every action with time; save VDR for the inquiry."),
    )))

/**
 * Follows the same argument pattern as the rest of this file, with listOf( moved up onto the group
 * line; only the layout differs, not the call shape. Its one unlabelled S holds six P calls of two
 * strings each, and its source line is the shortest form used in this file.
 */
internal fun ChecklistBuilder.engineFailure() = list("engine", "Main engine failure", "Immediate actions", "settings",
    Checklists.Group.emergency, "BPG C3", listOf(
    S(
        P("Master called; engine room asked how long to restart",
          "Ask for a time estimate to plan the next steps."),
        P("Remaining way used to steer clear of danger and traffic",
          "Rudder works while you still have way on — use it."),
        P("NUC lights or shapes shown; traffic and VTS warned",
          "Not-under-command signals; SECURITE or PAN PAN as needed."),
        P("Drift plotted; anchors ready if depth allows",
          "Plot position every few minutes; estimate where you'll drift."),
        P("Tugs requested if near the coast",
          "Ask VTS or the agent for tug assistance early."),
        P("Times and positions logged",
          "Log every action with the time."),
    )))

/**
 * Seven P calls in one unlabelled S, each passing exactly two strings: the first worded as a
 * finished state, the second as a hint. The fourth hint names a real incident in plain text and
 * the source line names it too, so editing one may call for editing the other.
 */
internal fun ChecklistBuilder.blackout() = list("blackout", "Blackout", "Immediate actions", "bolt",
    Checklists.Group.emergency, "BPG C3 · NTSB Dali report", listOf(
    S(
        P("Emergency generator started and essential loads back",
          "Steering, navigation lights, radar, gyro, VHF."),
        P("Steering on emergency supply; NUC signals shown",
          "Check the steering pump on the emergency switchboard runs."),
        P("In restricted waters: anchor let go if it can safely stop or slow the ship",
          "Decide fast — the anchor works only before speed builds up near danger."),
        P("Immediate MAYDAY or SECURITE to VTS and ships nearby",
          "So bridges and traffic can be stopped (Dali, Baltimore 2024)."),
        P("Power restored step by step with the engine room",
          "Essential loads first; steering, navigation, then the rest."),
        P("Gyro, ECDIS and GNSS checked after the restart",
          "Gyro may need time to settle; check headings and positions."),
        P("Times logged; VDR saved",
          "Record each step and save the VDR."),
    )))

/**
 * The icon-like name 'warning' is also passed by piracy and cyber, so those three functions hand
 * over the same value in that position. There are seven P calls, and the sixth hint carries its
 * own treaty references in parentheses instead of in the source argument.
 */
internal fun ChecklistBuilder.collision() = list("collision", "Collision", "Immediate actions", "warning",
    Checklists.Group.emergency, "BPG C3 · COLREG Rule 2", listOf(
    S(
        P("General alarm; Master on the bridge",
          "Sound the alarm; announce the situation on the PA."),
        P("Engines stopped or used to limit flooding",
          "Often keep the bow in the breach — unless it makes things worse."),
        P("Watertight doors closed; damage found; tanks and bilges sounded",
          "Send a team to look; sound all tanks near the damage."),
        P("Fire and pollution checked",
          "Look for fire, smoke and oil on the water."),
        P("Crew mustered; lifesaving appliances ready",
          "Headcount at muster stations; boats ready, not launched."),
        P("Distress or urgency message as needed; the other ship called and details exchanged",
          "Name, port of registry, ports of departure and destination (1910 Collision Convention art. 8 · UNCLOS art. 98)."),
        P("VDR saved; times and positions logged",
          "Save the VDR at once."),
    )))

/**
 * Seven two-string P calls. The third hint points the reader to Tides by name as plain text;
 * nothing in this file links to that section, so renaming it elsewhere would leave this wording
 * stale. Stopping the engines comes first and refloating comes after assessment, and the list
 * keeps that order as written.
 */
internal fun ChecklistBuilder.grounding() = list("grounding", "Grounding", "Immediate actions", "chart",
    Checklists.Group.emergency, "BPG C3", listOf(
    S(
        P("Engines stopped; general alarm; watertight doors closed",
          "Stop first — going astern can make things worse."),
        P("All tanks and soundings around the hull taken",
          "Sound all tanks; take depths all round the ship with a lead line."),
        P("State of tide and time of high water noted",
          "Rising tide may refloat you; falling tide increases stress — Tides in the app."),
        P("Stability, damage and pollution assessed",
          "Work the stability with the ground reaction."),
        P("Aground signals shown; VTS and MRCC told",
          "Anchor lights plus two all-round red; by day three balls."),
        P("No attempt to refloat before damage and stability are known and the company or salvors consulted",
          "Pulling off can sink a ship that is holed."),
        P("VDR saved; times logged",
          "Save the VDR; log all times."),
    )))

/**
 * Shares the icon-like name 'iamsar' with abandon. There are six P calls. The fourth hint packs
 * three named turns and when to use each into one string, so splitting them up would change how
 * many strings that P call passes rather than add steps.
 */
internal fun ChecklistBuilder.mob() = list("mob", "Man overboard", "Immediate actions", "iamsar",
    Checklists.Group.emergency, "BPG C3 · IAMSAR Vol. III", listOf(
    S(
        P("Lifebuoy with light and smoke thrown; MOB pressed on GNSS/ECDIS",
          "Throw it close to the person; press MOB at once."),
        P("Alarm raised: “Man overboard” on the PA, three long blasts",
          "Then call the Master; man the rescue boat station."),
        P("Lookout keeps pointing at the person — eyes never off",
          "One person's only job is to watch and point."),
        P("Recovery turn started",
          "Williamson: night or delayed action. Anderson: person still in sight. Scharnow: back onto the track."),
        P("Rescue boat crew ready; recovery means rigged",
          "Boat crew in suits and lifejackets; scramble net ready."),
        P("MRCC and nearby ships told (urgency or relay)",
          "PAN PAN or MAYDAY RELAY as the situation needs — GMDSS in the app."),
    )))

/**
 * Six two-string P calls in one unlabelled S. The fifth hint contains a subscript character (CO₂),
 * so anything that stores or renders these strings must handle non-ASCII text, as with the curly
 * quotes in mob and the middle dots in several source lines.
 */
internal fun ChecklistBuilder.fire() = list("fire", "Fire", "Immediate actions", "flame",
    Checklists.Group.emergency, "BPG C3 · SOLAS II-2", listOf(
    S(
        P("Fire alarm; location announced; crew mustered",
          "Say where it is on the PA; headcount at muster."),
        P("Ship turned to put the fire to leeward and cut the relative wind",
          "Less wind on the fire, smoke blows away from the accommodation."),
        P("Ventilation and power to the area isolated",
          "Close fire dampers; stop fans and pumps to the space."),
        P("Boundary cooling started",
          "Cool the decks and bulkheads around the fire."),
        P("Fixed system released only after a full headcount",
          "Everyone accounted for before CO₂ or foam goes in."),
        P("MRCC and company told; abandon ship prepared if needed",
          "Early PAN PAN; boats ready."),
    )))

/**
 * Its icon-like name is 'tides', the same word as the section named in grounding's hint, but here
 * it is only the fourth argument string. There are six P calls, and as in most functions here the
 * S call takes no label string.
 */
internal fun ChecklistBuilder.flooding() = list("flooding", "Flooding", "Immediate actions", "tides",
    Checklists.Group.emergency, "BPG C3", listOf(
    S(
        P("Alarm; source found; watertight doors and valves closed",
          "Find where the water is coming in; shut what you can."),
        P("Bilge and ballast pumps started; soundings taken",
          "Sound repeatedly to see if you're gaining or losing."),
        P("Stability assessed",
          "Check list, trim and GM; loading computer damage cases."),
        P("Speed or course changed to reduce the inflow",
          "Slow down; put the damage on the lee side if possible."),
        P("Safe place or beaching considered",
          "Nearest sheltered water or a beach if sinking is likely."),
        P("Urgency or distress as needed",
          "PAN PAN early; MAYDAY when lives are at risk."),
    )))

/**
 * One of four functions whose heading argument is not 'Immediate actions'. The first two hints
 * refer to GMDSS and ETA screens only by their displayed names, so that wording has to be kept in
 * step with those screens by hand.
 */
internal fun ChecklistBuilder.sar() = list("sar", "Search and rescue", "Going to help", "binoculars",
    Checklists.Group.emergency, "IAMSAR Vol. III · SOLAS V/33", listOf(
    S(
        P("Distress received and logged; MRCC told if it doesn't know",
          "See GMDSS → Received a distress alert in the app."),
        P("Datum plotted; ETA worked out and sent to the MRCC",
          "Plot the last known position; ETA with ETA in the app."),
        P("On-scene coordinator's instructions followed",
          "Keep listening on the on-scene channel."),
        P("Recovery means ready: scramble nets, rescue boat, ladders, medical",
          "Rig on the lee side; medical team ready."),
        P("Extra lookouts posted",
          "High up, with binoculars; one sector each."),
        P("Search pattern as directed: expanding square, sector or parallel track",
          "Track spacing as the OSC gives; log each leg."),
    )))

/**
 * The heading argument states a condition on use rather than a timing, but it is passed like any
 * other string, and nothing in this file enforces it. Its four P calls are the fewest of any
 * single-S function here, tied with enclosed.
 */
internal fun ChecklistBuilder.abandon() = list("abandon", "Abandon ship", "On the Master's order only", "iamsar",
    Checklists.Group.emergency, "SOLAS III · GMDSS", listOf(
    S(
        P("Distress alert sent and position passed",
          "DSC, satellite and EPIRB — see GMDSS in the app."),
        P("Crew mustered with immersion suits and lifejackets; headcount",
          "Warm clothes on; headcount before boarding."),
        P("SARTs, portable VHFs and documents taken",
          "One SART and VHF per craft."),
        P("Survival craft launched; craft kept together",
          "Stay together and near the ship's position."),
    )))

/**
 * The only function whose S calls take a leading label string, and the only one with more than one
 * S. It has four: Before, Suspicious approach, Boarding imminent, and At anchor or in port, passed
 * in that order with three, two, one and one P calls. Its closing brackets differ from the others
 * because its listOf wraps several S calls.
 */
internal fun ChecklistBuilder.piracy() = list("piracy", "Piracy & armed robbery", "High-risk areas", "warning",
    Checklists.Group.emergency, "BMP Maritime Security (2025) · ReCAAP", listOf(
    S("Before",
        P("Registered with UKMTO / MSCHOA or the regional centre",
          "Send the initial report on entering the area; daily reports as asked."),
        P("Ship hardened as the plan says; citadel and communications tested; crew briefed",
          "Razor wire, locked doors, citadel stocked, drill done."),
        P("Lighting plan and extra lookouts set",
          "Deck lights or blackout as the plan says; extra watch on radar and visual."),
    ),
    S("Suspicious approach",
        P("Alarm; maximum speed; evasive manoeuvres",
          "Wheel hard over to make a wash and prevent boarding."),
        P("Reported to UKMTO or the regional centre; SSAS if appropriate",
          "Call UKMTO by phone; press SSAS if attacked."),
    ),
    S("Boarding imminent",
        P("All crew to the citadel or safe muster point; no resistance once boarded",
          "Engines stopped from inside if the plan says; wait for help."),
    ),
    S("At anchor or in port",
        P("Patrols, lighting and access control; incidents to port control and ReCAAP / IMB",
          "Anchor chain, ladders and boats watched; report any boarding."),
    ),
))

/**
 * Six P calls. The first hint lists its symptoms as one comma-separated string, so no symptom is a
 * separate argument. The source line carries its reference identifiers as literal text, and
 * nothing here parses them.
 */
internal fun ChecklistBuilder.cyber() = list("cyber", "Cyber incident", "When systems misbehave", "warning",
    Checklists.Group.emergency, "BIMCO Cyber Guidelines v5 · MSC-FAL.1/Circ.3/Rev.3", listOf(
    S(
        P("Signs recognised",
          "ECDIS, radar or AIS behaving oddly, ransom messages, settings changed by themselves, GNSS anomalies."),
        P("Ship made safe first: back-up or manual systems",
          "Back-up ECDIS or paper, hand steering, standalone GNSS, radar."),
        P("Affected system isolated from the network and USB",
          "Unplug network cables; no USB sticks."),
        P("Nothing rebooted or wiped before the company says — evidence kept",
          "Take photos of screens and error messages."),
        P("Master, company security officer and IT told; response plan followed",
          "Follow the ship's cyber incident plan."),
        P("Times and symptoms logged",
          "What happened, when, which systems."),
    )))

/**
 * Four P calls. The last hint names TMAS and a coast station in plain text. As in most functions
 * here, it passes 'Immediate actions' and one unlabelled S, and its id 'enclosed' differs from
 * every other id in this file.
 */
internal fun ChecklistBuilder.enclosed() = list("enclosed", "Rescue from an enclosed space", "Immediate actions", "ladder",
    Checklists.Group.emergency, "BPG C3 · SOLAS III/19", listOf(
    S(
        P("Alarm raised; nobody goes in without breathing apparatus",
          "Most deaths are the would-be rescuers — wait for BA."),
        P("Rescue team with BA, stretcher, resuscitator and gas meter",
          "Muster the rescue team with the full kit."),
        P("Space ventilated; atmosphere tested",
          "Fans on; test oxygen and gas at several levels."),
        P("Casualty recovered; first aid; radio medical advice",
          "Oxygen and CPR as needed; call TMAS through the coast station."),
    )))
