package app.input

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal

/**
 * Watches an amount field (the one given, to which the caller adds it): every change is reported, and a value above [getMaxValue] is handed
 * to [onValueExceeded], which puts the ceiling in its place.
 */
abstract class InputWatcher(editText: EditText) : TextWatcher {
    abstract fun onValueChanged(value: String?)

    abstract fun getMaxValue(maxAmount: Double): BigDecimal

    abstract fun onValueExceeded(maxAmount: Double, bigDecimal: BigDecimal)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString()
        onValueChanged(text)
        val value = text?.toDoubleOrNull() ?: return
        val max = getMaxValue(value)
        if (BigDecimal.valueOf(value) > max) {
            onValueExceeded(value, max)
        }
    }
}
