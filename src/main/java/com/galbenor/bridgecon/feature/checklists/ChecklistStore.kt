package com.galbenor.bridgecon.feature.checklists

import androidx.compose.runtime.mutableIntStateOf
import com.galbenor.bridgecon.core.checklists.ChecklistRun
import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.coreTr
import kotlinx.serialization.Serializable

/**
 * The run in progress and the last finished run of each list, kept in AppPrefs so a run survives
 * a restart. Reads go through [version], so a change redraws whoever read them.
 */
object ChecklistStore {
    private const val ACTIVE = "checklists.active"
    private const val LAST = "checklists.last."

    /** How a list's last finished run ended: when, and which points were not done. */
    @Serializable
    data class Last(val finished: Double, val notDone: List<Int>)

    /**
     * coreTr, except that a text with a "%" and no arguments is kept as written: L10n.tr formats
     * every text, and "25% of" would be read as a specifier.
     */
    val translate: (String, List<Any>) -> String = { key, args ->
        if (args.isEmpty() && '%' in key) key else coreTr(key, args)
    }

    private val version = mutableIntStateOf(0)

    val active: ChecklistRun?
        get() = version.intValue.let { AppPrefs.getJson(ACTIVE, ChecklistRun.serializer()) }

    fun checklist(id: String): Checklists.Checklist? = Checklists.checklist(id, translate)

    fun last(id: String): Last? = version.intValue.let { AppPrefs.getJson(LAST + id, Last.serializer()) }

    /** A new run of [c]; any other run in progress is dropped. */
    fun start(c: Checklists.Checklist) = save(ChecklistRun.start(c))

    fun answer(done: Boolean) = active?.let { save(it.answer(done)) }

    fun undo() = active?.let { save(it.undo()) }

    private fun save(run: ChecklistRun) {
        AppPrefs.putJson(ACTIVE, ChecklistRun.serializer(), run)
        run.finished?.let { AppPrefs.putJson(LAST + run.checklistID, Last.serializer(), Last(it, run.notDone)) }
        version.intValue++
    }
}

/** A swipe that answered a card: the run view stops nudging the card to teach the gesture. */
internal fun swipeLearned() = AppPrefs.putBool("checklists.swipeLearned", true)

internal val isSwipeLearned: Boolean get() = AppPrefs.getBool("checklists.swipeLearned")
