/*
 * Builds the rescue and own-ship guidance topics, each as a TopicMaker extension that passes one
 * call to topic with a string id, a Group, a title, a subtitle, a fifth short string and a list of
 * content blocks. The blocks come from the helpers lead, points, steps, never and links, plus
 * Block.Player entries that embed a SARManoeuvre, and they reach topic in the order they are
 * listed. Topics point at each other only through links with plain id strings, so each string must
 * equal the first argument of the target topic's call, and renaming an id means updating every
 * links list that names it. The survivors, helicopter, ditching and medical topics share
 * Group.rescue, while abandon uses Group.ownShip. The functions hold no state and can be called in
 * any order. Some strings carry double-asterisk markers, which are passed on unchanged to whatever
 * renders the text.
 */
package com.galbenor.bridgecon.core.iamsar

import com.galbenor.bridgecon.core.iamsar.IAMSAR.Block
import com.galbenor.bridgecon.core.iamsar.IAMSAR.Group
import com.galbenor.bridgecon.core.iamsar.IAMSAR.Topic

// ===== Rescue / emergency =====================================================

internal fun TopicMaker.survivors(): Topic = topic(
    "survivors", Group.rescue, "Recovering survivors", "Approach, aboard, afterwards", "ladder",
    listOf(
        lead("Rescue is often harder and riskier than the search. Go slowly."),
        points("Before you go in", listOf(
            "Is the craft a danger to you — fire, cargo? Can you handle this weather? Can you take this many people?",
            "A burning ship: usually come in from windward.",
            "Rafts and people in the water: usually from leeward.",
            "Judge how fast you and they drift before you commit.",
            "In heavy weather a ship with low freeboard may do better. Oil poured slowly can calm the sea: vegetable or lubricating oil — fuel oil only as a last resort, it harms people in the water.")),
        points("Getting them aboard", listOf(
            "Scrambling nets, pilot ladders, manropes, a line along the waterline on each side.",
            "Moor a liferaft alongside as a boarding station: boats unload fast and go back.",
            "Crew in survival suits, on a line, can go into the water to help.",
            "Cold people often can't climb or hold a line, even when they look fine.",
            "Lift the hypothermic **lying flat** — basket, stretcher, net. Upright can stop the heart.")),
        points("Afterwards", listOf(
            "Never leave a survivor alone. Watch for shock and exhaustion.",
            "Warm them slowly: dry clothes, blankets, warm sweet drinks if conscious.",
            "Write down injuries and every treatment and drug given, with times. It goes with them.",
            "Ask calmly what happened, how many were aboard and what they saw. Pass it to the RCC.",
            "The press: leave it to the RCC. No names, no opinions.")),
        points("The dead", listOf("Not normally part of SAR. If you do recover a body: identify if it's safe to, keep their belongings with them, record name, age, place, time and cause of death, and hand over at the next port."))))

/**
 * Helicopter topic with two animations, each placed right after the text it illustrates.
 * SARManoeuvre.helicopter sits between the deck and tanker preparations and the ship-handling
 * rules. SARManoeuvre.hiLine follows the one-line Hi-line block, so moving either Player entry
 * separates the animation from its explanation. Unlike points and steps, never takes only a list
 * and no title. The three ship-handling lines pair a pick-up area with a relative wind, for
 * example aft with wind 30° on the port bow, and must be kept together as a set. The closing links
 * entry points to the "medical" topic, which in turn links back to "helicopter", so the two ids
 * depend on each other.
 */
internal fun TopicMaker.helicopter(): Topic = topic(
    "helicopter", Group.rescue, "Helicopter operations", "Deck, ship handling, winching, hi-line", "wind",
    listOf(
        lead("The helicopter's commander decides whether it's safe. Your part: a clear deck, a steady ship, a good radio link."),
        points("Agree with the helicopter", listOf(
            "A channel — VHF ch 16 to begin with.",
            "Your position, course and speed, the weather, the relative wind, pitch and roll, spray on deck.",
            "How to recognise you: flags, orange smoke, a lamp or searchlight.")),
        steps("Prepare the deck", listOf(
            "Clear the area: secure or remove loose gear, awnings, aerials and rigging above it.",
            "A flag or windsock where the pilot can see it.",
            "Fire party ready: pumps running, hoses and foam laid out, pointed away from the area; dry powder at hand.",
            "Deck party in helmets and bright vests. The hook handler in rubber gloves and rubber-soled shoes.",
            "Rescue boat ready; axe, crowbar, wire cutters and first aid at hand; marshalling wands at night.",
            "At night: light the deck and the obstructions — never the helicopter.",
            "Radar to stand-by as it arrives, or as asked.",
            "Lifejackets on everyone, the patient too if possible. No loose clothing or hats.")),
        points("Tankers, bulk and gas carriers", listOf(
            "Tankers: release tank pressure beforehand — inerted tanks down to a slight positive pressure — and close every tank opening.",
            "Bulk carriers: stop surface ventilation and batten down.",
            "Gas carriers: no vapour release.")),
        Block.Player(SARManoeuvre.helicopter),
        points("Ship handling", listOf(
            "Pick-up area aft: relative wind 30° on the port bow.",
            "Amidships: wind on either beam.",
            "Forward: wind 30° on the starboard quarter.",
            "Steady course and speed through the water. The pilot may ask for changes.")),
        never(listOf(
            "Make the hook, the cable or the hi-line fast to the ship.",
            "Touch the hook before it has touched the deck — static discharge.",
            "Shine a light at the helicopter.",
            "Go near the helicopter until its crew waves you in.")),
        points("Hi-line", listOf("For when it can't hover right over your deck: bad weather, obstructions, a small area.")),
        Block.Player(SARManoeuvre.hiLine),
        links(listOf("medical"))))

/**
 * Aircraft-ditching topic that runs from being located, through the SARManoeuvre.ditching
 * animation, to choosing a heading and then rescue. The animation comes after the contact and
 * radar steps and before the heading rules, so the picture appears once the reader knows how the
 * aircraft finds the ship. The rescue order is written as plain text and is not enforced anywhere:
 * people in the water and still in the aircraft come first, and those in rafts last. The only
 * cross-reference is links with "survivors", the id that the survivors function passes to topic,
 * so the two strings must stay identical.
 */
internal fun TopicMaker.ditching(): Topic = topic(
    "ditching", Group.rescue, "Aircraft ditching nearby", "Find it, guide it, mark the lane", "binoculars",
    listOf(
        lead("An aircraft can sink in minutes. A ship close by is its best chance."),
        steps("Help it find you", listOf(
            "Talk: ship–aircraft on 4125 kHz, or relayed by the RCC or air traffic. Agree what to do if contact is lost.",
            "Radar: it may squawk 7700, or turn 90° for three minutes to identify itself. Give it courses to steer to you.",
            "By day: black smoke, a wake at speed. By night: a searchlight straight up and every deck light on — never aimed at the aircraft.",
            "Give the pilot the wind, both swell systems (direction, height, length), the sea and the weather.")),
        Block.Player(SARManoeuvre.ditching),
        points("The ditching heading", listOf(
            "The pilot chooses it. Once you know it, steer parallel to it, off to one side of the lane.",
            "Not known: steer parallel to the main swell, heading towards the wind's side.",
            "Mark the lane: foam by day in a calm sea, a line of floating lights at night.",
            "Light up the touchdown point and the run beyond it, if you can.")),
        points("Rescue", listOf(
            "People in the water and still in the aircraft first; those in rafts last.",
            "Boats and nets ready on both sides before it touches down.")),
        links(listOf("survivors"))))

/**
 * Medical topic made of two steps blocks, first asking for advice and then readying the patient,
 * with a points block between them for the case where the patient must come off the ship. It has
 * no Player block, unlike helicopter and ditching. The advice list says what the message must
 * contain, from ship details to every drug given and when, so the reader can build the report in
 * order. Its links entry names "helicopter", closing a two-way reference with the helicopter
 * topic, whose links name "medical".
 */
internal fun TopicMaker.medical(): Topic = topic(
    "medical", Group.rescue, "Medical advice and MEDEVAC", "What to send, preparing the patient", "medical",
    listOf(
        lead("Get advice early. A MEDEVAC is risky for the patient and the rescuers alike."),
        steps("Ask for advice", listOf(
            "Examine the patient; treat with what you have.",
            "Ask for radio medical advice through the RCC or a coast station, or from CIRM. Mark the message **DH MEDICO**.",
            "The ship: name, call sign, position, destination, ETA, course and speed.",
            "The patient: name, age, sex, nationality, language; breathing, pulse, temperature, blood pressure.",
            "What happened, where it hurts, symptoms, history; every drug given, when and how much; last meal; can they eat, drink, walk.",
            "On board: medical chest, anyone medically trained, a landing or winching area.")),
        points("If they must come off", listOf(
            "The rescue unit's commander decides whether it's safe.",
            "Beyond helicopter range? Agree a rendezvous and steam towards it.",
            "Report any change in the patient at once.")),
        steps("Ready the patient", listOf(
            "Move them near the pick-up area, if their condition allows.",
            "Tag them with the drugs given and the times.",
            "Passport, seaman's book and medical notes in a waterproof bag, to go with them.",
            "A lifejacket if their condition allows; strapped in the stretcher face up.")),
        links(listOf("helicopter"))))

// ===== Own ship ===============================================================

internal fun TopicMaker.abandon(): Topic = topic(
    "abandon", Group.ownShip, "Abandoning ship", "Last resort: alert, dress, launch, stay together", "boat",
    listOf(
        lead("Only when the Master orders it. The ship is usually the best liferaft you have."),
        steps("Before you leave", listOf(
            "Distress alert and MAYDAY: position, nature, help needed, people still aboard, time of leaving, number and kind of survival craft, beacons with them, the badly injured.",
            "Short messages, repeated, beat one long one.",
            "Warm clothes and lifejackets; immersion suits in cold water.",
            "Take the EPIRB, SART and portable VHFs to the craft, and switch them on.",
            "Painter fast to the ship before launching. Stay tethered as long as it's safe.",
            "Board dry if you can. Jump only as a last resort.")),
        points("In the craft", listOf(
            "Get clear of the ship, then stay near where she was: that's where they'll search.",
            "Stream the drogue: you drift less and the raft rides better.",
            "Rafts together, tied in a line.",
            "SART up high, EPIRB on, a lookout always. Flares only when a ship or aircraft could see them.",
            "Keep warm and dry; seasickness tablets early. Never drink seawater.")),
        links(listOf("datum"))))
