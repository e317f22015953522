package app.helper

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Number texts of the loan pages.
 */
object FormatUtils {
    /** A typed number as it stays once the field is left: "012." gives "12"; no number gives "". */
    fun formatInput(input: String): String =
        if (input.toBigDecimalOrNull() == null) "" else formatNumberText(input)

    fun orDefault(value: Double?, default: Double): Double = value ?: default

    /** A number text without trailing zeros: "7.0" gives "7"; other text is left as it is. */
    fun formatNumberText(text: String): String =
        text.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: text

    /** An amount rounded half up to two decimals, without trailing zeros. */
    fun formatAmount(amount: Double): String =
        BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    fun toBigDecimal(number: Number): BigDecimal = BigDecimal(number.toString())
}
