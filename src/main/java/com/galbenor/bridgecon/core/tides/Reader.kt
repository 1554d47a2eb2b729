package com.galbenor.bridgecon.core.tides

/** Byte cursor for Tides.bin. Reads little-endian, BYTE-WISE (independent of host byte order);
 *  throws Truncated when a read would run past the buffer. */
internal class Reader(private val data: ByteArray) {
    private var at = 0

    class Truncated : Exception("Tides.bin truncated")

    fun bytes(n: Int): ByteArray {
        /**
         * The check runs before any copy, so a failed read leaves the cursor where it was.
         */
        if (at + n > data.size) throw Truncated()
        val out = data.copyOfRange(at, at + n)
        at += n
        return out
    }

    private fun raw(n: Int): Long {
        if (at + n > data.size) throw Truncated()
        var v = 0L
        // Masking with 0xFF stops a negative byte from sign-extending; byte i lands at bits i*8.
        for (i in 0 until n) v = v or ((data[at + i].toLong() and 0xFF) shl (i * 8))
        at += n
        return v
    }

    fun u8(): Int = raw(1).toInt()
    fun u16(): Int = raw(2).toInt()
    /**
     * The high bit becomes the sign: 0xFFFF → -1.
     */
    fun i16(): Int = raw(2).toInt().toShort().toInt()
    /**
     * Returned as Long so values of 2^31 and above stay positive.
     */
    fun u32(): Long = raw(4)
    fun f32(): Float = Float.fromBits(raw(4).toInt())
    fun f64(): Double = Double.fromBits(raw(8))
}
