/*
 * Defines six hazard checklists as extension functions on ChecklistBuilder, each an expression
 * body that makes a single list(...) call and returns whatever that call returns. Every call
 * passes the same argument shape: a lowercase key, a title, a subtitle, a second lowercase name,
 * Checklists.Group.hazard, a sources string joined by " · ", and then a listOf of S(...) values
 * built from P(...) calls. None of the functions reads another or keeps state of its own, and all
 * their content is string literals. Each P call here gives one short statement followed by one or
 * two further strings.
 */
package com.galbenor.bridgecon.core.checklists

/**
 * Passes one S call with no leading string and 11 P calls inside it. By contrast, weather(),
 * gnss(), canal() and helicopter() start each S call with a string. The entries run from calling
 * the Master and the engine room, through speed, signals, lookout and radar, to the choice to
 * anchor or wait. The Rule 19 entry splits its guidance into two strings: one covers vessels
 * forward of the beam and one covers vessels abeam or abaft. Keeping them separate keeps the
 * overtaking exception tied only to the first. The AIS entry likewise puts "identify" and "avoid"
 * roles in its last string.
 */
internal fun ChecklistBuilder.visibility() = list("fog", "Restricted visibility",
    "When visibility drops", "cloud", Checklists.Group.hazard,
    "COLREG Rules 6 & 19 · MGN 369 · accident lessons",
    listOf(
        S(
            P("Master called",
                "Report the visibility, traffic and what you've done so far."),
            P("Engine room told; engines ready for immediate manoeuvre",
                "ER manned or on immediate notice."),
            P("Safe speed set for the visibility",
                "Able to stop well within the distance you can see."),
            P("Fog signals started; navigation lights on",
                "Automatic signal: one prolonged blast every 2 minutes under way."),
            P("Dedicated lookout posted; bridge doors open to hear signals",
                "A bow lookout where useful."),
            P("Both radars on suitable ranges; systematic plotting of every target",
                "ARPA on every target that could come close.",
                "One radar X-band short range, one S-band longer."),
            P("Rule 19 avoidance followed",
                "Avoid altering to port for a vessel forward of the beam (unless overtaking it).",
                "Avoid altering towards a vessel abeam or abaft the beam."),
            P("AIS not relied on — not every vessel transmits",
                "Small craft and fishing boats often have no AIS.",
                "Use AIS to identify, radar to avoid."),
            P("Manual steering, second steering pump on; watertight doors closed",
                "Helmsman on the wheel; both pumps."),
            P("Echo sounder on; fixing interval shortened",
                "Fix more often near the coast."),
            P("Local fog rules applied; anchors ready; anchoring or waiting considered",
                "Check the port or VTS rules for low visibility.",
                "If the risk is too high, wait or anchor."))
    ))

/**
 * Three S calls, led by "Plan", "Prepare" and "Report", hold 4, 6 and 2 P calls, 12 in all. The
 * semicircle entry is written for the Northern Hemisphere, and its second detail string ends by
 * saying the Southern Hemisphere works the other way round. Any edit to the veering or backing
 * wording has to keep both hemispheres consistent. The first "Report" entry cites SOLAS V/31 in
 * its statement and V/32 in its last detail string: hourly reports where possible, never more than
 * 3 hours apart. The 34-knot wind radius appears in both the statement and its first detail
 * string.
 */
internal fun ChecklistBuilder.weather() = list("weather", "Heavy weather & storms",
    "Before it reaches you", "wind", Checklists.Group.hazard,
    "BPG · MSC.1/Circ.1228 · SOLAS V/31 · accident lessons",
    listOf(
        S("Plan",
            P("Forecast and storm track plotted; issue time noted",
                "Old forecasts mislead — use the latest, and log the barometer hourly."),
            P("Avoidance area kept clear of the 34-knot wind field",
                "Plot the forecast 34-kn wind radius along the track.",
                "Keep outside it with a margin that grows with the forecast time."),
            P("Which semicircle are you in? (Northern Hemisphere)",
                "Wind veering: dangerous semicircle — wind fine on the starboard bow, best speed away.",
                "Wind backing or on the track ahead: wind on the starboard quarter. Southern Hemisphere: the other way round."),
            P("Course and speed chosen to avoid dangerous motions",
                "Parametric and synchronous rolling, surf-riding and broaching in following seas — use the ship's guidance.")),
        S("Prepare",
            P("Master and engine room told; crew warned; no access to open decks",
                "Announce on the PA; close access to open decks."),
            P("Watertight doors, hatches, vents and deadlights closed",
                "Check the panel; walk round the openings."),
            P("Lashings checked: cargo, containers, deck equipment, galley and accommodation",
                "Extra lashings on loose gear; galley secured."),
            P("Anchors and hawse covers secured; winches out of gear with brakes on",
                "Extra lashing on the anchors; covers on the hawse pipes."),
            P("Stability checked; free surface reduced",
                "Avoid slack tanks; recheck GM."),
            P("Second steering pump on; manual steering if needed; watch doubled if needed",
                "Hand steering in heavy seas; extra officer if the Master orders.")),
        S("Report",
            P("Tropical storm met, or force 10 and over with no storm warning received: reported to ships nearby and the coast station (SOLAS V/31)",
                "SECURITE with UTC and position, barometer and its 3-hour change, true wind and force, course and speed; for a tropical storm add sea and swell.",
                "Report again every hour if you can, never more than 3 hours apart, while the storm affects you (SOLAS V/32)."),
            P("Containers or dangerous goods lost overboard: reported at once",
                "To the nearest coastal state: what was lost, where and when (SOLAS VII/6).",
                "Floating containers are a danger to navigation — SECURITE to ships nearby (SOLAS V/31)."))
    ))

/**
 * One S call with no leading string holds 9 P calls. The last entry, cited as SOLAS V/31, has two
 * detail strings because it covers two separate reports. Dangerous ice is reported with its kind,
 * position and the UTC time it was last seen. Severe icing in a gale below freezing is reported
 * with UTC, position, air and sea temperature, and wind force and direction. The ice-limits entry
 * qualifies the Polar Water Operational Manual with "if you have one". The headings entry
 * qualifies GNSS heading with "if fitted", so the text still reads correctly on ships without
 * them.
 */
internal fun ChecklistBuilder.cold() = list("cold", "Ice & cold weather",
    "Freezing spray, snow and ice", "snowflake", Checklists.Group.hazard,
    "BPG · Polar Code · SOLAS V/31",
    listOf(
        S(
            P("Ice information obtained; limits from the ship's ice class and polar manual",
                "Ice charts and bulletins for the area.",
                "Operating limits from the Polar Water Operational Manual if you have one."),
            P("Speed reduced; extra lookout; searchlights and radar tuned for ice",
                "Small ice is hard to see on radar — tune both bands."),
            P("Engine room warned; sea-chest change-over if fitted",
                "Use the low or high sea chest as the ER advises."),
            P("Deck lines drained; whistle, windows and wing controls heated or protected",
                "Heating on for windows and whistle; cover wing controls."),
            P("Snow and ice cleared from decks and escape routes, or access closed",
                "Salt or sand on walkways; close access you can't clear."),
            P("Ice build-up watched; spray reduced by speed and heading; ice removed",
                "Ice high up reduces stability — remove it early."),
            P("Equipment checked free before starting (radar scanners, cranes, winches)",
                "Turn by hand or check visually before starting motors."),
            P("Headings cross-checked — gyro and magnetic compass less reliable in high latitudes",
                "Compare gyro, magnetic and GNSS heading if fitted; take azimuths."),
            P("Dangerous ice or severe icing reported (SOLAS V/31)",
                "Ice: SECURITE with the kind of ice, its position and the UTC time last seen.",
                "Severe icing in a gale below freezing: SECURITE with UTC, position, air and sea temperature, wind force and direction."))
    ))

/**
 * Four S calls, led by "Before the area", "Recognise it", "Act" and "After", hold 3, 1, 9 and 2 P
 * calls, 15 in all. The single "Recognise it" entry puts jamming signs and spoofing signs in
 * separate detail strings. In "Act", steering and position-source changes come before speed,
 * anchors and reporting. The last entry ties the hand-entered DSC and satellite terminal position
 * to SOLAS IV/18, with an interval of at most 4 hours. The usual affected sea areas are named as
 * plain text in the first entry's detail, so changing that list means editing this literal.
 */
internal fun ChecklistBuilder.gnss() = list("gnss", "GNSS jamming & spoofing",
    "Before, during and after", "gmdss", Checklists.Group.hazard,
    "Gard 2025 · Nautical Institute · INTERTANKO 2025 · company procedures",
    listOf(
        S("Before the area",
            P("Team briefed; affected areas marked in the plan",
                "E. Mediterranean, Black Sea, Baltic, Red Sea, Gulf and Hormuz are the usual ones."),
            P("Radar and visual fixing planned for every leg",
                "Conspicuous radar targets, beacons and marks entered on radar and ECDIS for ranges and bearings."),
            P("Daylight arrival considered; go/no-go for complex legs agreed with the Master",
                "Plan the hardest legs in daylight where you can.",
                "Agree what conditions mean wait or turn back.")),
        S("Recognise it",
            P("All satellite systems treated as one source — always cross-check",
                "Jamming: no fix, HDOP alarms, many receivers losing lock at once.",
                "Spoofing: a wrong but believable position, jumps, impossible speeds, AIS targets on land or in circles.")),
        S("Act",
            P("Master called; engineer on duty told",
                "Tell them what you saw and what you've switched over."),
            P("Track pilot off; manual steering; log speed as the speed input",
                "Don't let the autopilot follow a false position."),
            P("ECDIS (both) to DR or manual position; position fixed by radar or visual bearings and plotted",
                "Switch the position source on both ECDIS units.",
                "Plot manual fixes regularly."),
            P("Parallel indexes and radar overlay used; AIS overlay off if it misbehaves",
                "Radar overlay shows whether the ECDIS position is right."),
            P("Gyro speed and position inputs set by hand if needed",
                "Gyro speed error corrections need a speed — enter log speed and latitude."),
            P("Speed reduced or stopped if needed; more room kept from other ships",
                "Other ships' AIS may also be wrong — give them room."),
            P("Anchors ready; approach aborted if unsafe",
                "Don't press on into a port approach without a reliable position."),
            P("SECURITE message considered; other equipment checked",
                "AIS, ARPA, VDR time, BNWAS and clocks all take GNSS."),
            P("DSC and satellite terminal position updated by hand at least every 4 hours",
                "Without a GNSS feed a distress alert goes with an old position — enter position and UTC by hand (SOLAS IV/18).")),
        S("After",
            P("Reported with time, position and duration",
                "To the company and the local authority — and to NAVCEN or the regional centre."),
            P("Near miss reported; VDR saved if the company asks",
                "Near-miss report with the GNSS data and times."))
    ))

/**
 * Two S calls, led by "Suez" and "Panama", hold 5 P calls each. Both canals therefore share one
 * list under the single key "canal". The Panama entries cite the N-1 and N-10 rules that the
 * sources string names. One of them carries the only time figure in this list: the Signal Station
 * is told 2 h before boarding. The mooring boat entry packs its checks into one detail string:
 * weather and light, crane, wires, a hook with a latch, and an officer in charge. The boarding
 * facility entry says "usually starboard" and defers to the Signal Station.
 */
internal fun ChecklistBuilder.canal() = list("canal", "Canal transit",
    "Suez and Panama", "tides", Checklists.Group.hazard,
    "Suez Canal Authority rules · Panama Canal N-1 / N-10",
    listOf(
        S("Suez",
            P("Canal documents and tonnage certificate ready through the agent",
                "Suez tonnage certificate, crew list, cargo documents."),
            P("Searchlight fitted and working to the Canal's spec",
                "Test before arrival; the Canal checks it."),
            P("Mooring boat lifting checked",
                "Weather and light fit for lifting; crane, wires and hook (with latch) checked; officer in charge."),
            P("Boat crew and canal staff logged by name; stores and accommodation secured",
                "Gangway watch logs everyone who boards.",
                "Lock stores and cabins."),
            P("Anchors ready; engine on stand-by for the whole convoy; convoy speed and spacing known",
                "Know the convoy order and the speed the pilots ask.")),
        S("Panama",
            P("Ship meets N-1 (boarding, chocks, bitts, visibility)",
                "Check the ship's Panama Canal fitting certificate and drawings."),
            P("N-10 equipment tests done; Signal Station told 2 h before boarding",
                "Test steering, engine, whistle and communications; report."),
            P("Boarding facility rigged on arrival, usually starboard",
                "As the Signal Station instructs."),
            P("Any deficiency reported at once; Master confirms to the pilot that equipment works",
                "Deficiencies reported before transit can delay it — report early."),
            P("Line handlers' and locomotive wire arrangements ready",
                "Chocks clear, bitts ready, deck lit."))
    ))

/**
 * Four S calls, led by "Ship", "Area", "Safety" and "Medevac or landing", hold 4, 4, 5 and 2 P
 * calls, 15 in all. Its fourth argument, "wind", is the same as the one weather() passes. The
 * first arguments of all six functions differ, from "fog" to "helicopter". The heading entry gives
 * wind about 30° on the port bow only as a common case and defers to the pilot. The gas-carrier
 * entry applies to one ship type and points to the ship's own procedure instead of stating
 * figures. The landing entry limits landing to an approved area.
 */
internal fun ChecklistBuilder.helicopter() = list("helicopter", "Helicopter operations",
    "Winching or landing", "wind", Checklists.Group.hazard,
    "ICS Guide to Helicopter/Ship Operations (6th ed., 2025)",
    listOf(
        S("Ship",
            P("Course, speed, true and relative wind, roll and pitch ready for the pilot",
                "Read them from the instruments; give relative wind as bearing and speed."),
            P("Communications with the aircraft established; winching procedure agreed",
                "VHF channel agreed with the MRCC or aircraft."),
            P("Course and speed agreed; heading held steady",
                "Often wind about 30° on the port bow — as the pilot asks."),
            P("Radar off or set as the pilot asks",
                "Radar radiation can affect the aircraft and the winchman.")),
        S("Area",
            P("Loose objects within and near the area secured or removed",
                "Rotor wash blows anything loose — walk the area."),
            P("Aerials and rigging lowered or secured; pennant hoisted",
                "Wind pennant visible to the pilot."),
            P("Doors and portholes near the area closed; unneeded people away",
                "Only the operation team on deck."),
            P("Area and passage lit at night without dazzling the pilot",
                "Floodlights pointed down onto the deck.")),
        S("Safety",
            P("Fire party ready: pumps on, hoses with foam, powder and CO₂",
                "Hoses charged, nozzles to foam, extinguishers at hand."),
            P("Rescue boat ready; axe, cutters and first aid at hand",
                "Rescue boat crew dressed and ready."),
            P("Crew briefed and in PPE — no loose caps; radios issued",
                "Briefing on signals and dangers before the aircraft arrives."),
            P("Winch hook never touched before it's earthed, never attached to the ship",
                "Let the hook touch the deck first — it discharges static."),
            P("Gas carriers: tank pressures and vent mast as the ship's procedures require",
                "Follow the ship's helicopter procedure for venting.")),
        S("Medevac or landing",
            P("Casualty ready with ID and medical papers",
                "Passport, seaman's book and a written medical summary with the casualty."),
            P("Landing: risk assessed; area clear of stanchions and rails; lashing ready",
                "Landing only on an approved area."))
    ))
