package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galbenor.bridgecon.core.gmdss.GMDSS
import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr

/**
 * A GMDSS engine built from the running language's own catalog, rebuilt
 * whenever the language changes.
 */
@Composable
fun rememberGMDSS(): GMDSS {
    // The language is the only key. A change builds a new engine from coreTr; otherwise the same
    // instance is reused across recompositions.
    val lang = L10n.language.value
    return remember(lang) { GMDSS(coreTr) }
}

/** A [ScriptText] for the given engine, rebuilt when the engine changes. */
@Composable
fun rememberScriptText(g: GMDSS): ScriptText = remember(g) { ScriptText(g) }
