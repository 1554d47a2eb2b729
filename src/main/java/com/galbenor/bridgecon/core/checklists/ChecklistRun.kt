package com.galbenor.bridgecon.core.checklists

import kotlinx.serialization.Serializable

/**
 * One run through a checklist. Cards come off [queue] in order: right is done; left on the first
 * look postpones the point to the end of the queue, left on its second look is not done. Each
 * answer returns a new run, and [undo] puts the last answered card back on top.
 */
@Serializable
data class ChecklistRun(
    val checklistID: String,
    val started: Double,
    val queue: List<Int>,
    val results: Map<Int, Boolean> = emptyMap(),
    val postponed: List<Int> = emptyList(),
    /** Answered cards, last at the end; negative ids (-1 - id) mark a postponement. */
    val history: List<Int> = emptyList(),
    val finished: Double? = null,
) {
    val isFinished: Boolean get() = finished != null
    val current: Int? get() = queue.firstOrNull()
    /** The card on top came back after being postponed (and stays set once the postponed ones ran). */
    val isSecondPass: Boolean get() = current?.let { it in postponed } ?: postponed.isNotEmpty()
    val canUndo: Boolean get() = history.isNotEmpty()
    val doneCount: Int get() = results.count { it.value }
    val notDone: List<Int> get() = results.filterValues { !it }.keys.sorted()
    /** Postponed points not yet answered on their second look. */
    val waitingCount: Int get() = postponed.count { it !in results }

    fun answer(done: Boolean, now: Double = nowSeconds()): ChecklistRun {
        val id = current ?: return this
        val rest = queue.drop(1)
        if (!done && id !in postponed)
            return copy(queue = rest + id, postponed = postponed + id, history = history + (-1 - id))
        return copy(queue = rest, results = results + (id to done), history = history + id,
            finished = if (rest.isEmpty()) now else null)
    }

    fun undo(): ChecklistRun {
        val last = history.lastOrNull() ?: return this
        if (last < 0) {
            val id = -1 - last
            return copy(queue = listOf(id) + queue.dropLast(1), postponed = postponed - id, history = history.dropLast(1))
        }
        return copy(queue = listOf(last) + queue, results = results - last, history = history.dropLast(1), finished = null)
    }

    /** The run as plain text for the share sheet. */
    fun report(
        checklist: Checklists.Checklist,
        date: (Double) -> String,
        tr: (String, List<Any>) -> String = ChecklistText.English,
    ): String = buildString {
        appendLine(checklist.title)
        appendLine(tr("Started %@", listOf(date(started))))
        finished?.let { appendLine(tr("Finished %@", listOf(date(it)))) }
        appendLine(tr("%lld of %lld done", listOf(doneCount, checklist.items.size)))
        val missed = notDone
        if (missed.isNotEmpty()) {
            appendLine()
            appendLine(tr("NOT DONE", emptyList()))
            missed.forEach { appendLine("✗ " + checklist.items[it].text) }
        }
        val done = checklist.items.filter { results[it.id] == true }
        if (done.isNotEmpty()) {
            appendLine()
            appendLine(tr("DONE", emptyList()))
            done.forEach { appendLine("✓ " + it.text) }
        }
        val open = checklist.items.filter { it.id !in results }
        if (open.isNotEmpty()) {
            appendLine()
            appendLine(tr("NOT ANSWERED", emptyList()))
            open.forEach { appendLine("· " + it.text) }
        }
        if (checklist.basis.isNotEmpty()) {
            appendLine()
            append(checklist.basis)
        }
    }.trimEnd()

    companion object {
        fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0

        fun start(checklist: Checklists.Checklist, now: Double = nowSeconds()) =
            ChecklistRun(checklist.id, now, checklist.items.indices.toList())
    }
}
