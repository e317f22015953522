package app.rand

import java.util.Random

/**
 * A [RandomGenerator] that draws from a [java.util.Random].
 */
abstract class RandomProvider : RandomGenerator() {
    abstract val random: Random

    // The upper bitCount bits of one int; 0 bits give 0.
    override fun nextBits(bitCount: Int): Int = random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = random.nextInt()

    override fun nextInt(until: Int): Int = random.nextInt(until)

    override fun nextLong(): Long = random.nextLong()
}

/**
 * One [java.util.Random] for each thread.
 */
class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}

fun checkRangeBounds(from: Long, until: Long) {
    require(until > from) { "Random range is empty: [$from, $until)." }
}

fun intLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
