/*
 * Builds the port-phase checklists, each as an internal extension function on ChecklistBuilder
 * that returns a Checklist from one call to list. Every call passes the same named arguments: an
 * id string, title, subtitle, icon name, Group.port and a reg string of references. The sections
 * argument is a listOf of S calls holding P calls. Each P gives item text with optional hint, note
 * and regulation strings. Some S calls open with a section title string and others do not. No
 * function here holds or shares state, and each rebuilds its list from literals whenever it is
 * called, so callers may use them in any order with a ChecklistBuilder receiver.
 */
package com.galbenor.bridgecon.core.checklists

import com.galbenor.bridgecon.core.checklists.Checklists.Checklist
import com.galbenor.bridgecon.core.checklists.Checklists.Group

// ===================================================================================
//  PORT CHECKLISTS
//  Arrival, pilot boarding and exchange, anchoring, mooring and finishing with engines.
// ===================================================================================

internal fun ChecklistBuilder.arrival(): Checklist = list(
    id = "arrival",
    title = "Preparation for arrival",
    subtitle = "Before the pilot station or anchorage",
    iconName = "eta",
    group = Group.port,
    reg = "BPG · SOLAS V/26 · 33 CFR 164.25",
    sections = listOf(
        S(
            "Reports and plan",
            P("ETA reported to pilot station, agent and VTS",
                hint = "As each authority requires — often 72, 24 and 2 hours before.",
                note = "Update when the ETA changes by more than the agreed margin."),
            P("Pre-arrival reports sent",
                hint = "ISPS, crew list, waste, health and any port forms.",
                note = "Security: if the port's level is higher, set it before entry; if you can't comply, tell the port before arrival (SOLAS XI-2/4).",
                regulation = "ISPS info may ask for the levels and any extra measures at the last 10 port calls — keep that record (SOLAS XI-2/9)."),
            P("Plan to the berth updated; tide and current worked out; port information at hand",
                hint = "Pilotage section with pilot boarding position and berth.",
                note = "Tide at the berth for the arrival time — Tides in the app."),
            P("Pilot card filled in with today's draughts, defects and engine status",
                hint = "Actual draughts fore and aft, air draught, any defects.",
                note = "Engine and thruster status, anchors."),
            P("Ballast set for the draught and trim needed",
                hint = "Draught limit at the berth and on the way in.",
                note = "Good trim for steering; propeller immersed."),
            P("Team briefed; manning level set including the pilot boarding",
                hint = "Who meets the pilot, who is at the con, who is forward and aft."),
        ),
        S(
            "Tests",
            P("Navigation equipment tested and working", hint = "Radars, ECDIS, GNSS, sounder, log, AIS, VHF, lights."),
            P("Steering tested, both systems and pumps; manual steering engaged in time",
                hint = "Both pumps, hard over to hard over.", note = "Hand steering before the pilot station."),
            P("Main engine astern tested and time logged", hint = "Test astern while still at sea, after warning the ER.",
                note = "Note the time in the log."),
            P("Thrusters tested; bow-thruster flaps open", hint = "Test each thruster both ways from the bridge and wings."),
            P("Whistle tested; clocks synchronised; recorders checked",
                hint = "Short blast with permission; bridge and ECR clocks agree."),
            P("US waters: 33 CFR 164.25 tests done", hint = "Tests within 12 h before entering US waters; logged."),
        ),
        S(
            "Ready",
            P("Speed brought down to manoeuvring gradually; engineer on duty told the intentions",
                hint = "Follow the engine room's load-down programme.", note = "Tell the ER the time you need manoeuvring speed."),
            P("Anchors ready to let go", hint = "Lashings off, brake on, windlass powered, forward station ready."),
            P("Pilot ladder rigged as the pilot station asked", hint = "Side and height as agreed; checked by the responsible officer."),
            P("Stations called fore and aft; communications to stations tested",
                hint = "Call stations in time; test the working and back-up channels."),
            P("Bow radar off before sending crew forward",
                hint = "Switch off any radar whose beam sweeps the forecastle."),
            P("Flags and signals displayed; port VHF channels posted",
                hint = "Courtesy flag, G flag for a pilot if needed.", note = "Port, pilot and tug channels written up."),
            P("Master on the bridge", hint = "As the standing orders and the plan say."),
        ),
    ),
)

/**
 * The id "pilotladder" does not match the function name, so searching for pilotTransfer will not
 * find the id string, and the reverse is also true. Its one S has no leading title string, unlike
 * arrival's three titled sections. The 9 m threshold appears twice: in the rigging item's note and
 * in the combination item's text. Editing only one of them would leave the two items disagreeing.
 * For example, a 10 m climb is over 9 m, so both items apply. The final H flag item pairs with the
 * "pilot flag down" step in fwe. The icon name "ladder" is shared with mpx.
 */
internal fun ChecklistBuilder.pilotTransfer(): Checklist = list(
    id = "pilotladder",
    title = "Pilot boarding",
    subtitle = "Ladder, area and people",
    iconName = "ladder",
    group = Group.port,
    reg = "SOLAS V/23 · IMO A.1045 · MSC.576(110) from 2028 · IMPA",
    sections = listOf(
        S(
            P("Boarding details agreed with the pilot station",
                hint = "Time, side, height of the ladder above the water, speed and heading."),
            P("Ladder rigged by a responsible officer and checked",
                hint = "Secured to strong points — never to rails; steps horizontal, ladder flat on the hull.",
                note = "Height as asked; combination ladder if the climb is more than 9 m.",
                regulation = "Within the parallel body, midship half where possible, reaching the water with a 15° adverse list (SOLAS V/23)."),
            P("Combination arrangement rigged right (climb over 9 m)",
                hint = "Accommodation ladder leading aft, tested before use, lower platform held firm against the hull.",
                note = "Pilot ladder secured to the hull about 1.5 m above the lower platform; through the trapdoor if fitted, to handrail height (SOLAS V/23)."),
            P("Ladder in good order and in date",
                hint = "No damage or wear; certificate on board. From 2028: replace within 36 months of manufacture.",
                note = "Each ladder tagged; date into service and repairs recorded (SOLAS V/23)."),
            P("Area safe",
                hint = "Lit at night including over the side; lifebuoy with light and heaving line; clear access; man-ropes if asked.",
                note = "Man-ropes 28–32 mm; shipside doors don't open outwards; no mechanical pilot hoists (SOLAS V/23)."),
            P("Officer with a radio meets the pilot and escorts them to the bridge",
                hint = "Officer at the ladder before the pilot boat arrives.", note = "Radio contact with the bridge throughout."),
            P("No discharges near the ladder; lee made as agreed",
                hint = "Stop overboard discharges on that side.", note = "Course and speed as the pilot boat asks."),
            P("Pilot boat approaching, pilot on board, boat clear — reported to the bridge",
                hint = "Each step reported by the officer at the ladder."),
            P("H flag shown while the pilot is on board, lowered after the pilot leaves",
                hint = "By day only — at night no light is required on our ship."),
        ),
    ),
)

/**
 * Three titled sections split the exchange by direction: what the ship tells the pilot, what the
 * pilot tells the ship, and what goes on during pilotage. No P in this list passes a regulation
 * argument, so the list-level reg string carries all of its references. The company's minimum UKC
 * appears in two places. "To the pilot" states it, and "From the pilot" checks the whole passage
 * against it, so the wording should stay consistent if either item changes. The note on the UKC
 * item leaves the decision with the Master when the pilot's figure is lower. The icon "ladder" is
 * reused from pilotTransfer.
 */
internal fun ChecklistBuilder.mpx(): Checklist = list(
    id = "mpx",
    title = "Master–Pilot exchange",
    subtitle = "Before the pilot takes over",
    iconName = "ladder",
    group = Group.port,
    reg = "BPG C1 · IMPA · P&I guidance · accident lessons",
    sections = listOf(
        S(
            "To the pilot",
            P("Pilot card handed over and signed; wheelhouse poster and squat curve shown",
                hint = "Hand over the filled-in card; point out the poster at the conning position."),
            P("Heading, speed, engine setting and any power limit given",
                hint = "Say the present heading, speed and engine order.", note = "Mention any engine power limit (EPL) if fitted."),
            P("Max draught and the company's minimum UKC given", hint = "Max draught and the minimum UKC the company requires."),
            P("Bridge team roles and the conning method explained",
                hint = "Who steers, who works the telegraph, who monitors, who talks to tugs.",
                note = "Pilot cons, Master keeps command."),
            P("Working language agreed — English on the bridge",
                hint = "If the pilot talks to tugs or VTS in another language, the pilot explains each order first."),
            P("Equipment status, ECDIS settings and handling quirks told",
                hint = "Defects, slow engine response, stern thruster missing, large turning circle."),
            P("Company rules that apply (port card, limits) told",
                hint = "Wind limits for berthing, tug requirements, UKC rules."),
        ),
        S(
            "From the pilot",
            P("His passage plan explained and compared with ours",
                hint = "Amend the ECDIS route if it differs and brief the OOW."),
            P("Minimum UKC for the whole passage meets the company's",
                hint = "Ask the pilot for the shallowest point and the tide there.",
                note = "If it's below our minimum, the Master decides before going on."),
            P("Local traffic, constraints, tide, current and weather told",
                hint = "Other ship movements, dredging, bridges, currents at bends."),
            P("Berth, side, mooring plan and mooring boats told",
                hint = "Which side alongside, line plan, use of mooring boats."),
            P("Tugs agreed: number, power, where they meet and let go",
                hint = "Number and bollard pull; tug positions and whose lines."),
            P("Speed for each leg agreed", hint = "Agree speeds through bends and near the berth."),
            P("Abort points and contingency plan agreed",
                hint = "What we do on engine or steering failure, and where."),
            P("Berth safe: cranes parked clear, berth lit, hazards removed",
                hint = "Ask the pilot to confirm with the terminal before the final approach."),
        ),
        S(
            "During pilotage",
            P("Monitoring continues independently",
                hint = "Fix position, compare with the plan, call out wheel-over points and depth to the pilot.",
                note = "Check every helm and engine order is carried out."),
            P("Any doubt raised early",
                hint = "Ask what the pilot intends. If danger is close, the Master acts and may ask for another pilot."),
            P("Debrief with the pilot; disagreement or non-compliance reported as a near miss",
                hint = "A short debrief before the pilot leaves.",
                note = "Report any disagreement or unsafe practice as the company requires."),
        ),
    ),
)

/**
 * The Plan, Ready and Let go sections follow the operation in time order, and the items inside
 * each section keep that order. Worked example of the scope hint: in 20 m of water, 4–6 × depth
 * gives 80–120 m of cable in fair weather, and more is needed in bad weather. The deep-water note
 * tells the crew to walk the anchor back rather than let it go. The hint on "Forward station
 * ready" describes the same walk-out step as anchorStation's "Let go" section, so the two lists
 * should be edited together. The icon "ports" is shared with anchorWatch, weighAnchor and mooring.
 */
internal fun ChecklistBuilder.anchoring(): Checklist = list(
    id = "anchoring",
    title = "Anchoring",
    subtitle = "Approach, let go, brought up",
    iconName = "ports",
    group = Group.port,
    reg = "BPG · P&I anchoring guidance · IACS UR A1",
    sections = listOf(
        S(
            "Plan",
            P("Anchorage checked",
                hint = "Depth, holding ground, shelter, distance to ships, cables and pipelines (shown on ECDIS)."),
            P("Wind and current at the position estimated; forecast checked",
                hint = "Read the wind and current at the anchorage, not just where you are.",
                note = "Look at the forecast for your whole stay."),
            P("Approach planned: final heading into wind or current, speed profile, let-go position, abort route",
                hint = "Approach on the heading you'll lie at, stemming the stronger of wind or current.",
                note = "Plan speed reductions so you're nearly stopped at the let-go point."),
            P("Side, scope and method decided",
                hint = "Scope: commonly 4–6 × depth in fair weather, more in bad weather.",
                note = "Deep water: walk the anchor back with the windlass in gear — never let go from high above the bottom."),
            P("Team briefed; C/E, officer forward, bosun called",
                hint = "Brief side, scope, method and signals.", note = "ER told the time you'll need the engines."),
        ),
        S(
            "Ready",
            P("Steering tested, both pumps; engine astern tested",
                hint = "Both steering pumps on; astern test logged."),
            P("Thrusters ready; echo sounder alarm set and recording",
                hint = "Thrusters on standby; sounder alarm just above the anchoring depth."),
            P("Forward station ready; communications tested",
                hint = "Anchor walked out to just above the water or the agreed length."),
        ),
        S(
            "Let go",
            P("Speed over the ground almost nil at the let-go point",
                hint = "Use a little astern to stop; watch SOG on GNSS.", note = "A little sternway helps lay out the cable."),
            P("Cable paid out steadily; reports of lead and weight",
                hint = "Pay out under control — don't let it run.", note = "Forward reports clock position and weight."),
            P("Brought up confirmed",
                hint = "Cable rises then settles; position stops changing; heading steadies."),
        ),
    ),
)

/**
 * Worked example of the swing circle hint, where radius equals cable out plus ship's length from
 * the hawse pipe: 150 m of cable on a 200 m ship gives a 350 m radius. The radar-check hint sets a
 * floor of every 30 minutes, so each hour needs at least two plotted fixes, and more in bad
 * weather. The steering item applies only while a pump is running. The fog signal hint adds a gong
 * aft only for ships over 100 m. The "If dragging" section holds a single item. The "at anchor"
 * AIS status set here is reversed by weighAnchor's "under way" item.
 */
internal fun ChecklistBuilder.anchorWatch(): Checklist = list(
    id = "anchorwatch",
    title = "Anchor watch",
    subtitle = "Once brought up",
    iconName = "ports",
    group = Group.port,
    reg = "BPG · P&I · accident lessons",
    sections = listOf(
        S(
            "Set up",
            P("Position plotted; time, anchor and shackles logged",
                hint = "Plot on ECDIS and in the log: time, position, which anchor, shackles on deck."),
            P("Swing circle drawn and anchor alarm set",
                hint = "Radius = cable out + ship's length from the hawse pipe; set the ECDIS or GNSS anchor watch."),
            P("Radar references taken", hint = "Ranges and bearings of fixed marks recorded for quick checks."),
            P("Lights, shapes and AIS status set",
                hint = "Anchor lights and ball; deck lights at night; AIS “at anchor”."),
            P("Anchoring reported to the port with time and position",
                hint = "Report on the port channel; note any instructions."),
        ),
        S(
            "Keep",
            P("Position checked at set intervals by independent means",
                hint = "Radar ranges and bearings at least every 30 minutes, more in bad weather.",
                note = "Plot them — compare with the swing circle."),
            P("Weather limit agreed with the Master",
                hint = "At what wind or sea the engines go on immediate notice, and when to heave up and leave."),
            P("Engine notice kept and known",
                hint = "Know how many minutes the ER needs; confirm with the duty engineer."),
            P("Cable lead and windlass checked at least once a watch",
                hint = "Look at the cable's lead and tension from forward.",
                note = "Brake and stopper on; no strange noise."),
            P("Traffic around watched; VHF and VTS watch kept",
                hint = "Ships anchoring nearby, ships passing close.", note = "Keep VHF on 16 and the port channel."),
            P("Steering run hard over each way once a watch if a pump is running",
                hint = "Keeps the steering gear in working order at anchor."),
            P("Security rounds and lookout as the security level requires",
                hint = "Rounds at the times set; access points watched; boats approaching reported."),
            P("Fog signals in restricted visibility", hint = "Rapid bell for about 5 s each minute (gong aft if over 100 m)."),
        ),
        S(
            "If dragging",
            P("Master called, engines rung, nearby ships and VTS warned",
                hint = "Be ready to heave up, or let go the second anchor."),
        ),
    ),
)

/**
 * One untitled S holds seven items in heaving order, from engine ready to anchor secured. The
 * "aweigh" item bundles three actions: logging the time, switching on navigation lights, and
 * switching off anchor lights and the ball. This undoes the lights and shapes step in
 * anchorWatch's set-up. Its hint defines aweigh as the moment the anchor leaves the bottom, which
 * separates it from "home" in the last item. The AIS item reverses the "at anchor" status set in
 * anchorWatch. anchorStation's "Heave" section covers the same sequence from the forward station's
 * side, so the two lists should be edited together.
 */
internal fun ChecklistBuilder.weighAnchor(): Checklist = list(
    id = "weigh",
    title = "Weighing anchor",
    subtitle = "From short stay to secured",
    iconName = "ports",
    group = Group.port,
    reg = "BPG",
    sections = listOf(
        S(
            P("Engine ready; weather and traffic checked; team briefed",
                hint = "ER confirms engine ready.", note = "Brief the forward team on the heaving plan."),
            P("Deck lights adjusted; anchor wash on", hint = "Light the forecastle without dazzling the bridge."),
            P("Heaving started and reported to the port", hint = "Tell the port control the time you start."),
            P("Lead and weight reported as it comes in", hint = "Clock position, short stay, up and down."),
            P("Anchor aweigh — time logged; navigation lights on, anchor lights and ball off",
                hint = "Aweigh is when the anchor leaves the bottom.", note = "Switch to steaming lights at once."),
            P("AIS status changed to under way", hint = "Navigational status: under way using engine."),
            P("Anchor home, clear and secured; wash off; team released",
                hint = "Anchor home and clear of mud, stopper and lashings on."),
        ),
    ),
)

/**
 * This list is the forward station's half of anchoring and weighAnchor, which are written from the
 * bridge. The order inside the item texts is a rule the crew follows. When letting go, the clutch
 * goes in before the brake comes off, as the hint says. When securing, the brake goes on before
 * the clutch comes out. Brake-on and clutch-out before letting go apply only when letting go on
 * the brake, as the parenthesis states. Two items forbid letting go or securing without the
 * bridge's order. The icon is "settings" rather than "ports", the same as fwe, even though the
 * group is Group.port.
 */
internal fun ChecklistBuilder.anchorStation(): Checklist = list(
    id = "anchorstation",
    title = "Anchor station forward",
    subtitle = "For the officer forward",
    iconName = "settings",
    group = Group.port,
    reg = "Windlass maker's guidance · company procedures",
    sections = listOf(
        S(
            "Prepare",
            P("Team in PPE; toolbox talk done; communications with the bridge tested",
                hint = "Helmet, gloves, goggles, safety shoes.", note = "Radio check with the bridge on two channels."),
            P("Windlass checked: no oil leaks, brake linings fine, oil level right",
                hint = "Look at the gear, brake band and hydraulics before starting."),
            P("Anchor and cable checked: joining shackles, swivel, stopper, stripper bar",
                hint = "Pins in place, no damage, stopper works."),
            P("Spurling and hawse pipe covers off; lashings off; area lit",
                hint = "Remove only when the bridge says to prepare."),
        ),
        S(
            "Let go",
            P("Windlass powered, clutch in, brake off; cable counter zeroed",
                hint = "Start the windlass; engage the clutch before opening the brake."),
            P("Anchor walked out to the length the bridge asks; brake on, clutch out (if letting go on the brake)",
                hint = "Walk it out to just above the water or as ordered.",
                note = "Then brake on and clutch out, ready to let go."),
            P("“Ready” reported; let go or lower only on the bridge's order",
                hint = "Never let go without the order — the bridge knows the speed and position."),
            P("Cable paid out as ordered; brake on, stopper closed",
                hint = "Control the speed with the brake; stop at the shackle ordered."),
            P("Lead and weight reported until brought up; windlass unloaded and stopped",
                hint = "Report clock direction and weight on the cable.",
                note = "“Brought up” when the cable rises and slackens."),
            P("Anchor ball up, lights on, pipe covers closed", hint = "Shape by day, anchor lights at night."),
        ),
        S(
            "Heave",
            P("Covers off, power on, clutch in, brake off; stopper open",
                hint = "Prepare in this order; report ready."),
            P("Wash on; lead and weight reported; heave on the bridge's order",
                hint = "Report the lead often so the bridge can ease the strain with the engine."),
            P("Aweigh, clear of water and home reported", hint = "Report each stage at once."),
            P("Brake on, clutch out, stopper and lashings secured on the bridge's order; covers on",
                hint = "Secure only when the bridge confirms it won't be needed."),
        ),
    ),
)

/**
 * One untitled S of nine items covers both mooring and unmooring, as the title says. The last item
 * logs both "all fast" and "all gone" times. The SOLAS II-1/3-8 reference sits inside the hint
 * text rather than in a regulation argument. The line management plan appears only in a note.
 * Snap-back zones appear in the item text and again in the note, which states that nobody stands
 * in one. Two items make propeller use and heavy loads on a line depend on warning or agreement
 * from the stations. The "Anchor ready" item repeats arrival's readiness step for the approach.
 */
internal fun ChecklistBuilder.mooring(): Checklist = list(
    id = "mooring",
    title = "Mooring & unmooring",
    subtitle = "Bridge and stations",
    iconName = "ports",
    group = Group.port,
    reg = "BPG · OCIMF MEG4 · P&I",
    sections = listOf(
        S(
            P("Mooring and tug plan agreed with the pilot and passed to the stations",
                hint = "Line sequence, tug positions and lines, berth side."),
            P("Lines and mooring equipment in good condition",
                hint = "Lines, tails, winches and brakes inspected and kept in good order; records kept (SOLAS II-1/3-8).",
                note = "Worn or damaged lines taken out of use as the ship's line management plan says."),
            P("Stations manned, briefed on hazards and snap-back zones, in PPE",
                hint = "Officer explains the plan and the danger zones.", note = "Nobody stands in a snap-back zone."),
            P("Communications: primary and back-up channel tested", hint = "Test both channels with each station."),
            P("Stations clear, lit, drip trays plugged, rope cutters at hand",
                hint = "No oil on deck; equipment checked."),
            P("Anchor ready during the approach", hint = "Ready to let go in an emergency."),
            P("Thrusters and propeller used only after warning the stations",
                hint = "No propeller with lines in the water astern."),
            P("No heavy load ordered on a line without the station agreeing",
                hint = "Ask the station before heaving on a line under tension."),
            P("All fast / all gone times logged", hint = "Log the times; pass to the agent if needed."),
        ),
    ),
)

/**
 * The first item gates the others: FWE is rung only after the Master and pilot confirm all lines
 * fast, matching the subtitle "Once all fast". Several items reverse arrival's set-up: steering
 * pumps off, radars to stand-by, navigation lights off, and AIS changed to "moored". The steering
 * hint carves out cold weather. For example, at 5 °C, which is below about 10 °C, one pump stays
 * running during the call. "Pilot flag down" closes out the H flag item in pilotTransfer. The VDR
 * item applies only if something happened on arrival. The final item hands over to the port watch,
 * including moorings checked with the tide.
 */
internal fun ChecklistBuilder.fwe(): Checklist = list(
    id = "fwe",
    title = "Finished with engines",
    subtitle = "Once all fast",
    iconName = "settings",
    group = Group.port,
    reg = "BPG · company procedures",
    sections = listOf(
        S(
            P("FWE only after the Master and pilot confirm all lines fast",
                hint = "Get the word from the Master; then ring FWE to the ER."),
            P("Propulsion control to the engine room; thrusters stopped with ER's agreement",
                hint = "Transfer control as the ER confirms."),
            P("Steering pumps off", hint = "Below about 10 °C, keep one pump running during the call."),
            P("Radars on stand-by; ECDIS route deactivated; echo sounder off and record marked",
                hint = "Mark the sounder record with the time before switching off."),
            P("AIS status “moored”; navigation lights off, port lights and flags as required; pilot flag down",
                hint = "Change AIS status; switch lights to harbour mode."),
            P("Alarms to harbour mode / ship's office; BNWAS as the SMS says",
                hint = "Make sure someone will hear alarms in port."),
            P("VDR saved if anything happened on arrival",
                hint = "Any contact, near miss or heavy landing: save the VDR now."),
            P("Logbooks completed: times, draughts, deviations from the plan; plan closed out",
                hint = "Arrival draughts read and logged.", note = "Note any deviation from the plan and lessons learnt."),
            P("Wing consoles closed, loose equipment stowed, bridge doors locked",
                hint = "Binoculars, radios and sextant stowed."),
            P("Port watch set: gangway, ISPS level, moorings tended, port VHF channel",
                hint = "Gangway watch posted; moorings checked with the tide."),
        ),
    ),
)
