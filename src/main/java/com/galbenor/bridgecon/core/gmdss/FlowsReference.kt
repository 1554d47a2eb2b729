/*
 * Builds four reference flows (periodic tests and checks, sea-area identification, a mistakes
 * quiz, and frequencies) as GMDSS extension functions that return Flow objects made of cards.
 * Cards link to each other by string ids: every choice names the id of the next card, and each
 * flow's entry names its first card, so each target id must match a card id in the same flow. The
 * quiz is generated from quizItems, and each sea-area result card is built by area with the shared
 * allAreas text attached.
 */
package com.galbenor.bridgecon.core.gmdss

/** The reference flows: tests, sea areas, mistakes quiz, frequencies. */

private const val allAreas = "Every ship also: VHF DSC ch 70 + voice 6, 13, 16; SART or AIS-SART; MSI receiver; float-free 406 MHz EPIRB."

/**
 * Each item holds a question, the correct answer (true means Yes) and the explanation shown after
 * either answer. Of the twelve items only the registration-update question expects Yes. Double
 * asterisks mark bold text in the strings, and mistakesFlow turns each item into three cards, so
 * reordering this list reorders the quiz.
 */
internal val quizItems: List<QuizItem> = listOf(
    QuizItem("Press DISTRESS to **test it**, or during a drill?", false,
        "That's a live alert. Test without transmitting."),
    QuizItem("**Talk** on ch 70?", false, "Ch 70 is DSC only — voice goes on 16 or a working channel."),
    QuizItem("Send a test call as **distress** or **all ships**?", false,
        "Test calls: individual, category test — and not too many."),
    QuizItem("Engine failure near danger — press **DISTRESS**?", false,
        "Wrong category: that's urgency, PAN PAN — unless the danger is grave and imminent."),
    QuizItem("A VHF distress alert heard — send an **all-ships DSC relay**?", false,
        "Never after a VHF or MF alert. Inform the coast station or RCC."),
    QuizItem("**DSC-acknowledge** another ship's alert on your own?", false,
        "Only when the RCC or coast station tells you — it stops their automatic alerts."),
    QuizItem("False alert sent — just **switch off** and say nothing?", false,
        "Cancel by voice at once. There's no penalty for cancelling."),
    QuizItem("Position in the DSC **6 hours old** — fine?", false,
        "Keep position and UTC current. At 23.5 h it's erased."),
    QuizItem("New owner or flag — **update** the MMSI and EPIRB registration?", true,
        "Yes — or rescuers look for the wrong ship."),
    QuizItem("Tie the EPIRB lanyard **to the ship**?", false,
        "To the craft or a person — never the ship."),
    QuizItem("Inmarsat C **not logged in** — so it can't send a false alert?", false,
        "It can send an alert even before it's logged in."),
    QuizItem("Low power, dual-watch on, squelch high — **OK for a MAYDAY**?", false,
        "High power, dual-watch off, squelch set right."),
)

/**
 * Picking the check is a chain of two-way questions: each ask either goes to one schedule or moves
 * to the next picker, so t.pick leads to daily, t.pick2 to weekly and t.pick3 to monthly or
 * yearly. For example, Weekly or more, then Weekly, leads to t.w1, then t.w2 and t.w3. Each
 * schedule's items run in order and the last one points to t.sign, so every path ends by signing
 * the log before t.end. The cards list is joined with plus, and the results of the item calls sit
 * between the two listOf parts.
 */
internal fun GMDSS.testsFlow(): Flow = flow(
    "tests", "Tests & checks", "OK or fault, one item at a time", "checklists", false,
    entry = "t.rule",
    cards = listOf(
        act("t.rule", "Golden rule", "hand.raised.fill",
            "**Never send a live distress alert to test.**",
            "Test the distress button only without transmitting. Your flag sets the exact schedule.",
            "Understood", "t.pick", null, true),
        ask("t.pick", "Which check?", "calendar",
            "Which check is due?", null,
            "Weekly or more", "t.pick2",
            "Daily", "t.d1"),
        ask("t.pick2", "Which check?", "calendar",
            "Which check is due?", null,
            "Monthly or more", "t.pick3",
            "Weekly", "t.w1"),
        ask("t.pick3", "Which check?", "calendar",
            "Which check is due?", null,
            "Yearly & longer", "t.y1",
            "Monthly", "t.m1"),
    ) +
        item("t.d1", "Daily", "cpu", "DSC **internal self-test** — VHF, MF/HF.", "No transmission.", "t.d2") +
        item("t.d2", "Daily", "battery.75percent", "Batteries charged?", "On load with the charger off, voltage drops no more than 10%.", "t.d3") +
        item("t.d3", "Daily", "printer", "Printers and **NAVTEX paper**.", null, "t.d4") +
        item("t.d4", "Daily", "location", "**Position** right in the DSC and the satellite terminal.", null, "t.sign") +
        item("t.w1", "Weekly", "dot.radiowaves.left.and.right", "DSC **test call to a coast station** in range.",
            "Individual, category safety/test. Live MF/HF tests at most once a week.", "t.w2") +
        item("t.w2", "Weekly", "bolt", "Reserve power source (if not batteries).", null, "t.w3") +
        item("t.w3", "Weekly", "radio", "Survival-craft VHF on a channel **other than 16**.",
            "Some flags say monthly — follow yours.", "t.sign") +
        item("t.m1", "Monthly", "dot.radiowaves.up.forward", "**EPIRB self-test** (maker's way).",
            "Float-free path, mounting, damage, lanyard, battery and HRU dates.", "t.m2") +
        item("t.m2", "Monthly", "antenna.radiowaves.left.and.right", "SART / AIS-SART: mounting, damage, battery date.",
            "A live radar test: a few seconds only.", "t.m3") +
        item("t.m3", "Monthly", "battery.100percent", "Batteries: condition, mountings, connections.", null, "t.sign") +
        item("t.y1", "Yearly", "dot.radiowaves.up.forward", "**EPIRB test**.",
            "406 MHz in self-test mode, coding, registration, HRU and battery dates, 121.5 and AIS.", "t.y2") +
        item("t.y2", "Every 12 months", "battery.50percent", "Battery **capacity check** — not at sea.", null, "t.y3") +
        item("t.y3", "Every 5 years", "wrench.and.screwdriver", "EPIRB **shore-based maintenance**.", null, "t.y4") +
        item("t.y4", "Expiry dates", "calendar.badge.exclamationmark", "Expiry dates in date?",
            "EPIRB battery, HRU (usually 2 years), SART/AIS-SART battery, survival VHF sealed battery, EPIRB registration.",
            "t.sign") +
        listOf(
            act("t.sign", "Log", "signature", "**Sign the log entry** — whoever did the test.", null,
                "Signed", "t.end"),
            end("t.end", "Checks done."),
        ),
    sources = listOf("RR 31.3", "M.541-11 A3-5", "MSC.514(105)", "COMSAR/Circ.35",
        "SOLAS IV/13, IV/15", "MSC.1/Circ.1040/Rev.2", "Handbook pp. 35, 104, 112"),
)

/**
 * Builds the result card for sea area n with the id a.A$n, which is the id the questions in
 * seaAreasFlow branch to, so n must be 1 to 4. For example, n = 3 gives id a.A3 and icon
 * 3.circle.fill. Each detail string ends in a %@ placeholder and is passed to t together with
 * t(allAreas). The card's only choice leads to a.end.
 */
private fun GMDSS.area(n: Int, detail: String) = Card(
    "a.A$n",
    t("You're in"), "$n.circle.fill",
    t("Sea area **A$n**"),
    t(detail, t(allAreas)),
    Card.Tone.done,
    null,
    ch("Got it", "a.end"),
)

/**
 * The questions narrow from the shortest range to the widest: Yes at any step stops at that area,
 * and No moves to the next question. For example, No to VHF and then Yes to MF leads to a.A2, and
 * three No answers lead to a.A4. A ship with no satellite terminal is counted as A4.
 */
internal fun GMDSS.seaAreasFlow(): Flow = flow(
    "areas", "Sea areas", "Which one am I in? What must I carry?", "chart", false,
    entry = "a.vhf",
    cards = listOf(
        ask("a.vhf", "Sea areas", "antenna.radiowaves.left.and.right",
            "Within **VHF** range of a coast station with DSC?", null,
            "No", "a.mf",
            "Yes", "a.A1"),
        ask("a.mf", "Sea areas", "antenna.radiowaves.left.and.right",
            "Within **MF** range of a coast station with DSC?", null,
            "No", "a.sat",
            "Yes", "a.A2"),
        ask("a.sat", "Sea areas", "globe", "Inside the cover of **your satellite service**?",
            "Inmarsat or Iridium — the one on your radio certificate. No satellite terminal? Count it as A4.",
            "No", "a.A4",
            "Yes", "a.A3"),
        area(1, "Second alert from the conning position: EPIRB, MF or HF DSC, or satellite. %@"),
        area(2, "MF DSC 2187.5 + voice 2182 + 2187.5 watch; second alert: EPIRB, HF DSC or satellite. %@"),
        area(3, "Satellite terminal; MF DSC/voice + 2187.5 watch; second alert: EPIRB, HF DSC or a second satellite terminal. %@"),
        area(4, "MF/HF DSC and voice on all distress frequencies; DSC watch 2187.5, 8414.5 + one more HF; EPIRB. %@"),
        end("a.end", "A1–A4 since 1 January 2024.",
            "A3 is now the cover of the satellite service you carry — no longer \"Inmarsat 76°N–76°S\"."),
    ),
    sources = listOf("SOLAS IV/2, IV/7–11 (MSC.496(105))", "Handbook pp. 14–15 (updated)"),
)

/**
 * Each quiz item at index i becomes a question card m.i plus the cards m.i.ok and m.i.wrong. Yes
 * or No routes to ok or wrong depending on q.yes. Because ids start at 0, the number n = i + 1 is
 * both the shown question number and the id of the next question. With twelve items, i = 0 moves
 * on to m.1, and i = 11 gives n = 12, which is not less than the size, so it moves on to m.end.
 * The entry m.0 requires the list to hold at least one item.
 */
internal fun GMDSS.mistakesFlow(): Flow = flow(
    "mistakes", "Mistakes to avoid", "A quick quiz — swipe your answer", "warning", false,
    entry = "m.0",
    cards = quizItems.flatMapIndexed { i, q ->
        val n = i + 1
        // The title passes n and the item count to the two %lld slots, so the first card reads 1
        // of 12. Both the ok and wrong cards show q.why, and their Next targets are the same.
        listOf(
            Card("m.$i", t("%lld of %lld", n, quizItems.size), "questionmark", t(q.question), null, Card.Tone.ask,
                ch("No", if (q.yes) "m.$i.wrong" else "m.$i.ok"),
                ch("Yes", if (q.yes) "m.$i.ok" else "m.$i.wrong")),
            Card("m.$i.ok", t("Right"), "checkmark",
                t(if (q.yes) "Right — **yes**." else "Right — **no**."),
                t(q.why), Card.Tone.done, null, ch("Next", if (n < quizItems.size) "m.$n" else "m.end")),
            Card("m.$i.wrong", t("Wrong"), "xmark",
                t(if (q.yes) "Wrong — it's **yes**." else "Wrong — **don't**."),
                t(q.why), Card.Tone.wrong, null, ch("Next", if (n < quizItems.size) "m.$n" else "m.end")),
        )
    } + listOf(end("m.end", "Quiz done.", null, true)),
    sources = listOf("MSC.514(105)", "M.541-11 A1-5, A3-5", "MGN 324",
        "MSC.1/Circ.1657/Rev.1", "RR 32.10A, 32.21A", "Handbook pp. 39, 62, 93"),
)

/**
 * The two radio cards each carry an extra choice that switches to the other band, and both
 * continue to f.navtex and then f.end. The VHF and MF card shows the first three rows of
 * frequencyTable. The HF card shows row 0 followed by every row from index 3 onward, so row 0
 * appears on both cards while rows 1 and 2 appear only on the VHF and MF card.
 */
internal fun GMDSS.frequenciesFlow(): Flow = flow(
    "frequencies", "Frequencies", "DSC and voice, every band", "gmdss", false,
    entry = "f.start",
    cards = listOf(
        ask("f.start", "Frequencies", "dot.radiowaves.left.and.right", "Which radio?", null,
            "HF", "f.hf",
            "VHF / MF", "f.vm"),
        act("f.vm", "VHF · MF", "dot.radiowaves.left.and.right", "VHF and MF",
            "Ch 70 is DSC only — never voice. Ch 16: distress, urgency, short safety, calling. Ch 13: bridge to bridge.",
            "Got it", "f.navtex", ch("HF", "f.hf"), table = frequencyTable.take(3)),
        act("f.hf", "HF", "dot.radiowaves.left.and.right", "HF",
            "Voice on the same band as the DSC alert. After an all-band alert: 8291 kHz.",
            "Got it", "f.navtex", ch("VHF / MF", "f.vm"),
            table = listOf(frequencyTable[0]) + frequencyTable.drop(3)),
        act("f.navtex", "NAVTEX", "doc.text",
            "NAVTEX: **518 kHz** English, **490 kHz** local language, **4209.5 kHz** tropics.", null,
            "Got it", "f.end"),
        end("f.end", "Done."),
    ),
    sources = listOf("RR Appendix 15", "MSC.1/Circ.1658", "RR 33.43–33.46"),
)
