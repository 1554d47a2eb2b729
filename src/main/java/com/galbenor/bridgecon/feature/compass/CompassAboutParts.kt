package com.galbenor.bridgecon.feature.compass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard

/** How a [WarnPill] reads: a warning, or a muted aside. */
enum class PillTone { warn, mute }

val Warn = PillTone.warn
val Mute = PillTone.mute

/** A short note in a rounded pill, in the alert colour or muted. */
@Composable
fun WarnPill(text: String, tone: PillTone) {
    val ink = if (tone == PillTone.warn) Sage.alert else Sage.inkMuted
    Text(
        text,
        Modifier.background(ink.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (tone == PillTone.warn) Sage.alert else Sage.onDarkMuted,
        style = SageFont.sage(13, SageWeight.medium),
    )
}

/** One stop of the About sheet's tour: a figure and what it stands for. */
@Composable
fun TourStop(figure: String, caption: String, content: @Composable () -> Unit) {
    Column(Modifier.sageCard(Sage.tileRadius).padding(14.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(figure, color = Sage.accentText, style = SageFont.sageNum(20, SageWeight.semibold))
        Text(caption, color = Sage.ink, style = SageFont.sage(14))
        content()
    }
}

