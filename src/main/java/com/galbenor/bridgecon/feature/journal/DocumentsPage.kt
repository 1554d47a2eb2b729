/*
 * Lists the journal's documents as cards and edits them in a sheet. The page reads the documents
 * from the store through JournalFigures on each composition, so any store.update redraws it.
 * Deleting cancels the document's notifications first, and saving writes the document and then
 * schedules notifications for it. One sheet serves both adding and editing: a null existing means
 * a new document is appended, otherwise the entry with the same uid is replaced.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalDocument
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard

/** Documents: certificates, medical, passport and visas by expiry, with expired and renewal-due badges. */
@Composable
fun DocumentsPage(store: JournalStore, onBack: () -> Unit) {
    val context = LocalContext.current
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<JournalDocument?>(null) }
    // Recomputed on every composition from the store's current data, in whatever order
    // JournalFigures.documents returns.
    val list = JournalFigures.documents(store.data.documents)

    SageScreen(
        null,
        title = tr("Documents"),
        onBack = onBack,
        trailing = {
            CircleIconButton(SF.plus, filled = true, size = 44.dp, contentDescription = tr("New document")) { adding = true }
        },
    ) {
        // With no documents only the hint shows, because the column below then has no rows.
        if (list.isEmpty()) {
            EmptyJournalState(
                Glyph.idCard,
                tr("Add your certificates, medical, passport and visas. You'll be warned 180, 90, 30 and 7 days before one expires."),
                Modifier.padding(horizontal = Sage.gutter),
            )
        }
        Column(Modifier.padding(horizontal = Sage.gutter), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            list.forEachIndexed { index, doc ->
                MenuBox(
                    onTap = { editing = doc },
                    items = listOf(
                        SageMenuItem(tr("Edit")) { editing = doc },
                        SageMenuItem(tr("Delete")) {
                            // Notifications are cancelled while the document is still at hand,
                            // before it leaves the store. Removal is by uid, so every entry with
                            // that uid is dropped.
                            JournalNotifier.cancel(context, doc)
                            store.update { d -> d.copy(documents = d.documents.filterNot { it.uid == doc.uid }) }
                        },
                    ),
                    modifier = Modifier.staggerIn(index),
                ) { DocumentCard(doc) }
            }
        }
    }

    // Adding and editing are separate states, and each sheet's dismiss clears only its own flag.
    if (adding) DocumentSheet(store, existing = null) { adding = false }
    editing?.let { doc -> DocumentSheet(store, existing = doc) { editing = null } }
}

@Composable
private fun DocumentCard(doc: JournalDocument) {
    // Days left and renewal due are both worked from this one instant and the journal's zone, so
    // the text and the badge agree.
    val now = nowSeconds()
    val days = doc.daysLeft(now, JournalDates.zone)
    Row(
        Modifier.fillMaxWidth().sageCard(Sage.tileRadius).padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(doc.name, color = Sage.ink, style = SageFont.sage(17, SageWeight.semibold))
            // The kind's title and the number are joined with a middle dot and blank parts are
            // dropped, so a document without a number shows the kind title alone.
            Text(
                listOf(tr(doc.kind.titleKey), doc.number).filter { it.isNotBlank() }.joinToString(" · "),
                color = Sage.inkMuted, style = SageFont.sage(13),
            )
            // A negative count reads as expired. Zero or more shows the date with the days left,
            // so 12 gives "12 days left".
            Text(
                if (days < 0) tr("Expired %@", JournalDates.date(doc.expiry))
                else tr("Expires %@ · %lld days left", JournalDates.date(doc.expiry), days),
                color = Sage.inkMuted, style = SageFont.sageNum(13),
            )
        }
        when {
            // Expired is checked first and wins over renewal due. A document that is neither gets
            // no badge.
            days < 0 -> Badge(tr("expired"), Sage.alert)
            doc.renewalDue(now, JournalDates.zone) -> Badge(tr("renewal due"), Sage.accent)
        }
    }
}

@Composable
private fun Badge(text: String, fill: Color) = Text(
    text,
    Modifier.background(fill, CircleShape).padding(horizontal = 8.dp, vertical = 3.dp),
    color = Sage.onAccent,
    style = SageFont.sage(11, SageWeight.bold),
)

@Composable
private fun DocumentSheet(store: JournalStore, existing: JournalDocument?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val askPermission = rememberNotificationAsk()
    // Seeded from the existing document once. The remember has no key, so the fields keep their
    // edits across recompositions of this sheet.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var kind by remember { mutableStateOf(existing?.kind ?: JournalDocument.Kind.certificate) }
    var number by remember { mutableStateOf(existing?.number ?: "") }
    // A new document starts a year out.
    var expiry by remember {
        mutableDoubleStateOf(existing?.expiry ?: JournalCalendar.adding(JournalCalendar.Unit.year, 1, nowSeconds(), JournalDates.zone))
    }

    SageModalSheet(onDismiss) {
        val dismiss = LocalDismiss.current
        SageSheet(if (existing == null) tr("New document") else tr("Edit document")) {
            JournalField(tr("Name, e.g. STCW Basic Safety"), name, { name = it })
            PillSegmented(
                selection = kind,
                onSelect = { kind = it },
                options = JournalDocument.Kind.entries.map { it to tr(it.titleKey) },
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                compact = true,
            )
            JournalField(tr("Number (optional)"), number, { number = it })
            InfoCard(tr("Expiry")) {
                JournalDateRow(tr("Expires"), expiry, { expiry = it }, showTime = false)
            }
            // SaveBar is given, in order: whether saving is blocked (a blank name), a delete
            // action that exists only when editing, the save action, and the dismiss.
            SaveBar(
                name.isBlank(),
                existing?.let { doc ->
                    {
                        JournalNotifier.cancel(context, doc)
                        store.update { d -> d.copy(documents = d.documents.filterNot { it.uid == doc.uid }) }
                        dismiss()
                    }
                },
                {
                    // Copying from the existing document keeps its uid, so the map below replaces
                    // it in place. A new document takes whatever uid JournalDocument() gives it.
                    // The name and number are trimmed, and the kind is stored by its enum name.
                    val saved = (existing ?: JournalDocument()).copy(
                        name = name.trim(), kindRaw = kind.name, number = number.trim(), expiry = expiry,
                    )
                    store.update { d ->
                        d.copy(
                            documents = if (existing == null) d.documents + saved
                            else d.documents.map { if (it.uid == saved.uid) saved else it },
                        )
                    }
                    // Scheduled after the store update, so the notifications follow the saved
                    // expiry. The permission ask runs with an empty callback, and the sheet closes
                    // whatever its outcome.
                    JournalNotifier.schedule(context, saved)
                    askPermission {}
                    dismiss()
                },
                dismiss,
            )
        }
    }
}
