package com.galbenor.bridgecon.rest

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream

/**
 * Test stand-in: Robolectric does not run PdfDocument's native PDF writer (its document never
 * opens). This shadow takes its place: it keeps the size of each finished page and writes a bare
 * PDF holding one page object per page. What is drawn on the pages is not kept.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<Pair<Int, Int>>()
    private var open: Pair<Int, Int>? = null

    @Implementation
    protected fun nativeCreateDocument(): Long = next++.also { documents[it] = this }

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        open?.let { pages += it }
        open = null
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val kids = pages.indices.joinToString(" ") { "${it + 3} 0 R" }
        val body = StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n")
            .append("2 0 obj << /Type /Pages /Kids [$kids] /Count ${pages.size} >> endobj\n")
        pages.forEachIndexed { i, (w, h) ->
            body.append("${i + 3} 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] >> endobj\n")
        }
        out.write(body.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().toByteArray(Charsets.ISO_8859_1))
    }

    @Implementation
    protected fun nativeClose(document: Long) {
        documents.remove(document)
    }

    companion object {
        private val documents = HashMap<Long, ShadowPdfDocument>()
        private var next = 1L

        /** Returns a fresh canvas handle of Robolectric's own, with no bitmap behind it. */
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, l: Int, t: Int, r: Int, b: Int): Long {
            documents[document]?.open = width to height
            return Canvas::class.java.getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType)
                .apply { isAccessible = true }.invoke(null, 0L) as Long
        }
    }
}
