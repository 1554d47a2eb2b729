/*
 * Renders one rest-hours sheet onto a single A4-landscape PDF page and saves it in the app cache.
 * write creates the document and page, then hands the page canvas and a margin-inset box to draw,
 * which lays out the heading, a 48-cell-per-day grid, rest totals, legend and signature lines from
 * top to bottom. Small helpers build paints, place text and draw lines straight onto that canvas,
 * so the page is finished only after draw returns. The document is closed in the finally block
 * whether writing succeeds or throws.
 */
package com.galbenor.bridgecon.feature.rest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import android.text.TextUtils
import com.galbenor.bridgecon.core.rest.RestHoursSheet
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.two
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The per-seafarer "Record of Hours of Rest" sheet
 * as an A4-landscape PDF: 48 half-hour columns per day, the worked hours tinted, the daily
 * and weekly rest totals (short rests highlighted), and the signature lines.
 */
object RestHoursPDF {

    /** Renders [sheet] to a shareable PDF file under `cacheDir/shared`. */
    @Throws(IOException::class)
    fun write(context: Context, sheet: RestHoursSheet.Sheet): File {
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Slashes in the generated name become dashes so the name cannot point into a subdirectory
        // of shared.
        val file = File(dir, RestHoursSheet.fileName(sheet, coreTr).replace('/', '-'))
        val doc = PdfDocument()
        try {
            val width = 842   // A4 landscape, 72 dpi
            val height = 595
            val page = doc.startPage(PdfDocument.PageInfo.Builder(width, height, 1).create())
            // Margins of 24 pt at the sides and 22 pt at top and bottom give a box from 24 to 818
            // across and 22 to 573 down.
            draw(sheet, RectF(24f, 22f, width - 24f, height - 22f), page.canvas)
            doc.finishPage(page)
            // use closes the stream even when writeTo throws, and the IOException then propagates
            // to the caller after the document is closed.
            FileOutputStream(file).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    // region Drawing

    private enum class Align { left, center, right }

    /** Grey of lightness [w] (0 = black, 1 = white). */
    private fun grey(w: Float): Int {
        // The product is truncated, not rounded: 0.42 × 255 = 107.1 gives 107.
        val v = (w * 255f).toInt()
        return Color.rgb(v, v, v)
    }

    private val INK = grey(0.1f)
    private val MUTED = grey(0.42f)
    private val WORK_FILL = grey(0.22f)
    private val DRILL_FILL = Color.rgb(217, 84, 69)
    private val UNKNOWN_FILL = grey(0.9f)
    private val ALERT = Color.rgb(199, 31, 26)

    private fun paint(
        size: Float,
        weight: Int,
        color: Int,
        tabular: Boolean,
    ): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create(Typeface.SANS_SERIF, weight, false)
        textSize = size
        this.color = color
        // Tabular figures give every digit the same advance, so numbers stacked in the totals and
        // hour columns line up.
        if (tabular) fontFeatureSettings = "tnum"
    }

    private fun text(
        canvas: Canvas,
        value: String,
        rect: RectF,
        size: Float,
        weight: Int = 400,
        color: Int = INK,
        align: Align = Align.left,
        tabular: Boolean = false,
    ) {
        val p = paint(size, weight, color, tabular)
        val fm = p.fontMetrics
        val height = fm.descent - fm.ascent
        // Text wider than the rect is cut at the end with an ellipsis, and centre or right
        // alignment measures this shortened string, so nothing spills into the next cell.
        val s = TextUtils
            .ellipsize(value, p, rect.width(), TextUtils.TruncateAt.END)
            .toString()
        val x = when (align) {
            Align.left -> rect.left
            Align.center -> rect.centerX() - p.measureText(s) / 2
            Align.right -> rect.right - p.measureText(s)
        }
        // The baseline puts the font's ascent-to-descent box at the rect's vertical centre; ascent
        // is negative, so subtracting it moves the baseline down.
        canvas.drawText(s, x, rect.centerY() - height / 2 - fm.ascent, p)
    }

    private fun strokeLine(canvas: Canvas, x1: Float, y1: Float, x2: Float, y2: Float, width: Float, color: Int) {
        canvas.drawLine(
            x1, y1, x2, y2,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                strokeWidth = width
                style = Paint.Style.STROKE
            },
        )
    }

    private fun fill(canvas: Canvas, rect: RectF, color: Int) {
        canvas.drawRect(rect, Paint().apply { this.color = color; style = Paint.Style.FILL })
    }

    private fun draw(sheet: RestHoursSheet.Sheet, box: RectF, canvas: Canvas) {
        val left = box.left
        val right = box.right

        // Heading: title and sheet heading, then the seafarer line.
        text(canvas, tr("RECORD OF HOURS OF REST"), RectF(left, box.top, box.centerX(), box.top + 16f), 13f, 700)
        text(
            canvas, RestHoursSheet.heading(sheet, coreTr),
            RectF(box.centerX(), box.top, right, box.top + 16f),
            11f, 600, align = Align.right,
        )
        text(canvas, RestHoursSheet.seafarer(sheet, coreTr), RectF(left, box.top + 19f, right, box.top + 32f), 9f)
        text(
            canvas,
            tr(
                "MLC 2006 Std A2.3 / STCW A-VIII/1: at least 10 h rest in any 24 h " +
                    "and 77 h in any 7 days; rest in no more than two periods, one at " +
                    "least 6 h; no more than 14 h between rest periods.",
            ),
            RectF(left, box.top + 33f, right, box.top + 44f),
            7f, color = MUTED,
        )

        // Grid geometry.
        val dateW = 40f
        val totalW = 64f
        val remarkW = 150f
        // With the 794 pt box, 794 − 40 − 64 − 150 = 540 pt remain, so each half-hour cell is
        // 11.25 pt wide.
        val cellW = (box.width() - dateW - totalW - remarkW) / 48f
        val gx = left + dateW
        val c24 = gx + 48 * cellW
        // The totals width is split into two 32 pt columns, one for 24-hour and one for 7-day
        // rest.
        val c7 = c24 + totalW / 2
        val cEnd = c7 + totalW / 2
        val headerTop = box.top + 50f
        val headerH = 22f
        // coerceAtLeast(1) avoids dividing by zero when there are no rows. About 433 pt are free
        // for rows, so 7 rows are capped at 15 pt each, while 31 rows get about 13.97 pt.
        val rows = sheet.rows.size.coerceAtLeast(1)
        val rowH = minOf(15f, ((box.bottom - 46f) - (headerTop + headerH)) / rows)
        val rowsTop = headerTop + headerH

        // Header — hour labels, each over two half-hour cells.
        text(canvas, tr("Date"), RectF(left, headerTop, left + dateW, headerTop + headerH), 7.5f, 600)
        for (i in 0 until 24) {
            // Hour i covers cells 2i and 2i+1, and every fourth hour label is bold.
            val cx = gx + i * 2 * cellW
            text(
                canvas, two(i), RectF(cx, headerTop, cx + 2 * cellW, headerTop + headerH),
                7f, if (i % 4 == 0) 700 else 400,
                align = Align.center, tabular = true,
            )
        }
        for ((cx, label) in listOf(c24 to tr("24 h"), c7 to tr("7 days"))) {
            text(canvas, tr("Rest"), RectF(cx, headerTop + 2, cx + totalW / 2, headerTop + 13), 6.5f, 600, align = Align.center)
            text(canvas, label, RectF(cx, headerTop + 11, cx + totalW / 2, headerTop + headerH), 6.5f, 600, align = Align.center)
        }
        text(canvas, tr("Remarks"), RectF(cEnd + 4, headerTop, cEnd + remarkW, headerTop + headerH), 7.5f, 600)

        // Body — one row per day, worked hours tinted.
        for ((i, row) in sheet.rows.withIndex()) {
            val y = rowsTop + i * rowH
            val r = RectF(left, y, right, y + rowH)
            // Odd rows get a faint band so long rows stay easy to follow.
            if (i % 2 == 1) fill(canvas, r, grey(0.965f))
            text(
                canvas, row.label, RectF(left + 2, y, left + dateW, y + rowH),
                7.5f, tabular = true,
            )
            // This inner i shadows the row index and runs over the 48 half-hour cells; row.known
            // and row.marks are indexed up to 47.
            for (i in 0 until 48) {
                val cx = gx + i * cellW
                // An unrecorded cell is grey whatever its mark, and drill wins over work; any
                // other mark leaves the cell blank and the loop skips the fill.
                val tint = when {
                    !row.known[i] -> UNKNOWN_FILL
                    row.marks[i] == RestHoursStore.Mark.drill -> DRILL_FILL
                    row.marks[i] == RestHoursStore.Mark.work -> WORK_FILL
                    else -> null
                } ?: continue
                // The 0.4 pt side and 1.6 pt top and bottom insets keep grid lines visible between
                // adjacent tinted cells.
                fill(canvas, RectF(cx + 0.4f, y + 1.6f, cx + cellW - 0.4f, y + rowH - 1.6f), tint)
            }

            // A short total is drawn bold in the alert red instead of normal ink.
            val short24 = RestHoursSheet.short24(row)
            val short7 = RestHoursSheet.short7(row)
            text(
                canvas, RestHoursSheet.rest24Text(row), RectF(c24, y, c7 - 4, y + rowH), 7.5f,
                if (short24) 700 else 400, if (short24) ALERT else INK,
                Align.right, tabular = true,
            )
            text(
                canvas, RestHoursSheet.rest7Text(row), RectF(c7, y, cEnd - 4, y + rowH), 7.5f,
                if (short7) 700 else 400, if (short7) ALERT else INK,
                Align.right, tabular = true,
            )
            text(canvas, RestHoursSheet.remarkLine(row), RectF(cEnd + 4, y, cEnd + remarkW - 2, y + rowH), 6.5f, color = MUTED)
        }
        // This uses the real row count, so with no rows the grid lines collapse onto the header
        // edge.
        val rowsBottom = rowsTop + sheet.rows.size * rowH

        // Grid lines.
        for (i in 0..48) {
            val ox = gx + i * cellW
            // 49 lines bound 48 cells: every eighth (four hours) is 0.9 pt, other whole hours 0.45
            // pt, and half hours 0.15 pt.
            strokeLine(canvas, ox, headerTop + 4, ox, rowsBottom, if (i % 8 == 0) 0.9f else if (i % 2 == 0) 0.45f else 0.15f, grey(0.45f))
        }
        for (i in 0..sheet.rows.size) {
            val oy = rowsTop + i * rowH
            // The first line, which closes the header, is drawn heavier than the row separators.
            strokeLine(canvas, left, oy, right, oy, if (i == 0) 0.8f else 0.2f, grey(0.5f))
        }
        for (vx in listOf(c24, c7, cEnd)) {
            strokeLine(canvas, vx, headerTop + 4, vx, rowsBottom, 0.45f, grey(0.45f))
        }

        // Legend, then the sheet's footnote.
        var ly = rowsBottom + 10f
        var lx = left
        for ((color, label) in listOf(
            WORK_FILL to tr("work"),
            DRILL_FILL to tr("drill / call-out"),
            Color.WHITE to tr("rest"),
            UNKNOWN_FILL to tr("not recorded"),
        )) {
            val sw = RectF(lx, ly + 1, lx + 12, ly + 9)
            fill(canvas, sw, color)
            canvas.drawRect(
                sw,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = grey(0.5f)
                    strokeWidth = 0.4f
                    style = Paint.Style.STROKE
                },
            )
            text(canvas, label, RectF(lx + 16, ly, lx + 96, ly + 10), 7f)
            // The next legend item starts after the 16 pt swatch and gap, the label's measured
            // width using the same paint as the label text, and 14 pt of spacing.
            lx += 16 + paint(7f, 400, INK, false).measureText(label) + 14
        }
        val note = RestHoursSheet.footnote(sheet, coreTr)
        // The footnote starts just after the last legend item and is ellipsized to whatever width
        // is left before the right edge.
        text(canvas, note, RectF(lx + 6, ly, right, ly + 10), 7f, color = MUTED)

        // Sign-off.
        ly = box.bottom - 6f
        strokeLine(canvas, left, ly, left + 230f, ly, 0.5f, INK)
        text(canvas, tr("Seafarer's signature"), RectF(left, ly + 1, left + 230f, ly + 10), 7f, color = MUTED)
        // The second rule runs from 40 pt left of the page centre to 190 pt right of it, matching
        // the first rule's 230 pt length.
        strokeLine(canvas, box.centerX() - 40f, ly, box.centerX() + 190f, ly, 0.5f, INK)
        text(
            canvas, tr("Master or authorised person"),
            RectF(box.centerX() - 40f, ly + 1, box.centerX() + 190f, ly + 10), 7f, color = MUTED,
        )
    }

    // endregion
}
