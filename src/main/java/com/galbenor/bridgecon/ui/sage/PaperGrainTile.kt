/*
 * Paints a paper-grain texture into a square ARGB bitmap and keeps only the most recent one.
 * bitmap() reseeds a local xorshift-style generator, draws 700 dust specks and then 90 curved
 * fibres in translucent greys, and stores the result with its density, so a call at another
 * density replaces the cache.
 */
package com.galbenor.bridgecon.ui.sage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** A procedurally drawn bitmap of paper grain, cached for the last density requested. */
object PaperGrainTile {
    private var cached: Pair<Float, Bitmap>? = null

    fun bitmap(density: Float): Bitmap {
        // Exact float match: the same density returns the same Bitmap instance, and any other
        // value rebuilds it.
        cached?.let { if (it.first == density) return it.second }
        // Drawing happens in 220-unit coordinates, e.g. density 2 gives a 440 px tile and the
        // scale below doubles every coordinate.
        val side = (220f * density).toInt()
        val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(density, density)
        // Fixed seed so the grain looks the same on every draw.
        var state = 0x9E3779B97F4A7C15UL.toLong()
        // Each call shifts and xors the 64-bit state, then maps it to 0..9999 and divides, giving
        // 0.0 to 0.9999.
        fun random(): Float {
            state = state xor (state shl 13)
            state = state xor (state ushr 7)
            state = state xor (state shl 17)
            return (state.toULong() % 10000u).toFloat() / 10_000f
        }

        // Grey with equal RGB channels, e.g. white(0.25f, 0.035f) gives alpha 8 and channels 63
        // after truncation.
        fun white(value: Float, alpha: Float) =
            Color.argb((alpha * 255).toInt().coerceAtLeast(0), (value * 255).toInt(), (value * 255).toInt(), (value * 255).toInt())

        val dust = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // Dust: small dark and light specks.
        repeat(700) {
            val dark = random() < 0.6f
            dust.color = if (dark) white(0.25f, 0.035f) else white(1f, 0.12f)
            val size = 0.6f + random() * 0.9f
            val x = random() * 220f
            val y = random() * 220f
            canvas.drawOval(x, y, x + size, y + size, dust)
        }
        val fib = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        // Fibres: short curved strokes in random directions.
        repeat(90) {
            val dark = random() < 0.5f
            fib.color = if (dark) white(0.3f, 0.045f) else white(1f, 0.16f)
            fib.strokeWidth = 0.4f + random() * 0.5f
            val x = random() * 220f
            val y = random() * 220f
            val angle = random() * PI.toFloat() * 2f
            val length = 5f + random() * 14f
            val endX = x + cos(angle) * length
            val endY = y + sin(angle) * length
            // The quad control point is the midpoint nudged up to 3 units each way, so each stroke
            // bends slightly.
            val midX = (x + endX) / 2f + (random() - 0.5f) * 6f
            val midY = (y + endY) / 2f + (random() - 0.5f) * 6f
            canvas.drawPath(Path().apply { moveTo(x, y); quadTo(midX, midY, endX, endY) }, fib)
        }
        cached = density to bitmap
        return bitmap
    }
}
