package app.model

import androidx.annotation.StringRes

/**
 * The rule of a number field: at most [minIntegerDigits] integer and [decimalDigits] decimal
 * digits, values up to [limit] ([errorMessageResId] tells the user otherwise), [hintText] shown
 * beside the field, [hintOrigin] the field's own hint and [decimalPlacesMessage] the value that
 * stands when the field is left empty.
 */
data class NumberRangeRule(
    val minIntegerDigits: Int,
    val limit: Double,
    val decimalDigits: Int,
    @StringRes val errorMessageResId: Int,
    val hintText: String,
    val hintOrigin: CharSequence?,
    val decimalPlacesMessage: String = ""
)
