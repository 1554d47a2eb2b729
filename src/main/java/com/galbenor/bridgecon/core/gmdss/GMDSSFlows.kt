/*
 * Builds GMDSS flows as cards linked by string ids, where each Choice names the id of its next
 * card, or null. Display text goes through t, while ids, icons and glyphs pass unchanged. ask,
 * act, say and end each make one card with a fixed tone. check and item return a main card plus a
 * suffixed side card that rejoins next.
 */
package com.galbenor.bridgecon.core.gmdss

typealias Tone = Card.Tone

internal fun GMDSS.flow(
    id: String,
    title: String,
    subtitle: String,
    glyph: String,
    emergency: Boolean,
    entry: String,
    cards: List<Card>,
    sources: List<String>
) = Flow(
    id,
    t(title),
    t(subtitle),
    glyph,
    emergency,
    entry,
    cards,
    sources.map { t(it) }
)

internal fun GMDSS.ch(label: String, next: String?) = Choice(t(label), next)

/**
 * No fills the first choice slot and Yes the second, and l and r are the ids they lead to.
 */
internal fun GMDSS.ask(
    id: String, tag: String, icon: String, title: String,
    detail: String? = null, no: String = "No", l: String?,
    yes: String = "Yes", r: String?, listen: Int? = null
) = Card(
    id, t(tag), icon, t(title), detail?.let(::t), Card.Tone.ask,
    ch(no, l), ch(yes, r), listen = listen
)

internal fun GMDSS.act(
    id: String, tag: String, icon: String, title: String,
    detail: String? = null, done: String = "Done", next: String?,
    alt: Choice? = null, warn: Boolean = false,
    table: List<List<String>>? = null
) = Card(
    id, t(tag), icon, t(title), detail?.let(::t),
    if (warn) Card.Tone.warn else Card.Tone.act,
    alt, ch(done, next), table = table
)

internal fun GMDSS.say(
    id: String, tag: String, script: Script,
    next: String?, done: String = "Said it",
    alt: Choice? = null
) = Card(
    id, t(tag), "waveform", script.title, script.note,
    Card.Tone.say, alt, ch(done, next), script = script
)

internal fun GMDSS.end(
    id: String,
    title: String,
    detail: String? = null,
    scores: Boolean = false
) = Card(
    id, t("Done"), "checkmark.seal.fill", t(title),
    detail?.let(::t), Card.Tone.done,
    ch("Start again", "@start"), ch("Close", null),
    finished = scores
)

/**
 * For id "pump", No goes to "pump.fix", and both Yes and that card's Fixed button go to next.
 */
internal fun GMDSS.check(
    id: String, tag: String, icon: String,
    question: String, detail: String? = null, fix: String, next: String
): List<Card> = listOf(
    ask(id, tag, icon, question, detail, "No", "$id.fix", "Yes", next),
    act("$id.fix", tag, "wrench.adjustable", fix, null, "Fixed", next)
)

/**
 * Fault leads to a warn-toned card at "$id.fault", and OK takes its label from loc rather than t.
 */
internal fun GMDSS.item(
    id: String, tag: String, icon: String,
    title: String, detail: String?, next: String
): List<Card> = listOf(
    Card(
        id, t(tag), icon, t(title),
        detail?.let(::t), Card.Tone.act,
        ch("Fault", "$id.fault"),
        Choice(loc("gmdss.item.ok", "OK"), next)
    ),
    act(
        "$id.fault", tag, "exclamationmark.triangle.fill",
        "Defect: **tell the Master** and log it.",
        "Write what failed and when, in UTC.",
        "Logged", next, warn = true
    )
)
