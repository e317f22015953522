package app.rand

import java.io.Serializable
import platform.PlatformSupport

/**
 * Base class for generators of random numbers.
 */
abstract class RandomGenerator {

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    abstract fun nextLong(): Long

    /**
     * Returns a random long greater than or equal to [from] and less than [until].
     */
    open fun nextLong(from: Long, until: Long): Long {
        // Past the bounds check, n <= 0 only when until - from overflowed Long, which the loop at
        // the end handles.
        checkRangeBounds(from, until)
        val n = until - from
        if (n > 0) {
            val rnd: Long
            // A power-of-two range needs no rejection step. For example, from = 10 and until = 18
            // give n = 8, and the result falls in 10..17.
            if ((n and -n) == n) { // n is a power of 2
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()
                // If the low word is nonzero, n fits in 32 bits and nextBits alone covers the
                // range.
                rnd = if (nLow != 0) {
                    nextBits(intLog2(nLow)).toLong() and 0xFFFFFFFFL
                } else if (nHigh != 1) {
                    (nextBits(intLog2(nHigh)).toLong() shl 32) + (nextInt().toLong() and 0xFFFFFFFFL)
                } else {
                    // The mask keeps the value unsigned so the sign bit does not make it negative.
                    nextInt().toLong() and 0xFFFFFFFFL
                }
            } else {
                var bits: Long
                var v: Long
                do {
                    // The shift makes bits non-negative, so bits % n is never negative.
                    bits = nextLong() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                rnd = v
            }
            return from + rnd
        }
        // The range is wider than Long can hold: draw until a value falls inside it
        var v: Long
        do {
            v = nextLong()
        } while (from > v || v >= until)
        return v
    }

    /**
     * Every call goes to the generator supplied by PlatformSupport, so the companion itself can
     * serve as a ready default instance.
     */
    companion object Default : RandomGenerator(), Serializable {
        private val defaultRandom: RandomGenerator = PlatformSupport.instance.defaultRandom()

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)
        override fun nextInt(): Int = defaultRandom.nextInt()
        override fun nextInt(until: Int): Int = defaultRandom.nextInt(until)
        override fun nextLong(): Long = defaultRandom.nextLong()
        override fun nextLong(from: Long, until: Long): Long = defaultRandom.nextLong(from, until)
    }
}
