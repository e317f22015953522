package app.util

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.oneplus.calculator.R

/**
 * Hardware keys into the keypads: a key that stands for a keypad key clicks that key through the
 * keypad's own click listener; any other key goes back to the handler's default dispatch.
 */
object KeyDispatchUtils {

    interface KeyEventHandler {
        fun handleKeyEvent(event: KeyEvent): Boolean
    }

    /**
     * mode 1 is the calculator keypad (digits, point, operators, brackets, =, delete, clear); 2 a
     * converter keypad (digits, point, delete, clear); 3 a converter keypad that also has a sign key.
     */
    @JvmStatic
    fun dispatchCalculatorKeyEvent(
        mode: Int, event: KeyEvent, context: Context, listener: View.OnClickListener, handler: KeyEventHandler
    ): Boolean = dispatch(keyIds(event, mode, 10), event, context, listener, handler)

    /** The number-base converter: the digits of radix 2, 8, 10 or 16, the point, delete and clear. */
    @JvmStatic
    fun dispatchKeyEvent(
        radix: Int, event: KeyEvent, context: Context, listener: View.OnClickListener, handler: KeyEventHandler
    ): Boolean = dispatch(keyIds(event, 0, radix), event, context, listener, handler)

    private fun dispatch(
        ids: IntArray?, event: KeyEvent, context: Context, listener: View.OnClickListener, handler: KeyEventHandler
    ): Boolean {
        if (ids == null) {
            return handler.handleKeyEvent(event)
        }
        listener.onClick(findKey(ids, context, listener))
        return true
    }

    /**
     * The ids the key may have on screen, the likeliest first, or null for a key no keypad has.
     * mode 0 stands for the number-base converter.
     */
    private fun keyIds(event: KeyEvent, mode: Int, radix: Int): IntArray? {
        when (event.keyCode) {
            KeyEvent.KEYCODE_DEL -> return if (mode == 1) intArrayOf(R.id.del)
                else intArrayOf(R.id.del, R.id.frameLayout_convert_zoom_delete, R.id.convert_zoom_delete_img)
            KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_CLEAR ->
                return if (mode == 1) intArrayOf(R.id.clr)
                else intArrayOf(R.id.frameLayout_convert_clear, R.id.convert_zoom_clear_img)
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> return if (mode == 1) intArrayOf(R.id.eq) else null
        }
        val c = event.getUnicodeChar(event.metaState).toChar().lowercaseChar()
        val digit = Character.digit(c, 16)
        if (digit in 0 until radix) {
            return intArrayOf(DIGITS[digit])
        }
        return when (c) {
            '.', ',' -> intArrayOf(R.id.dec_point)
            '-' -> if (mode == 1) intArrayOf(R.id.op_sub)
                else if (mode == 3) intArrayOf(R.id.convert_zoom_sign, R.id.convert_zoom_sign_img) else null
            else -> if (mode != 1) null else when (c) {
                '+' -> intArrayOf(R.id.op_add)
                '*', 'x' -> intArrayOf(R.id.op_mul)
                '/' -> intArrayOf(R.id.op_div)
                '=' -> intArrayOf(R.id.eq)
                '(' -> intArrayOf(R.id.lparen)
                ')' -> intArrayOf(R.id.rparen)
                '%' -> intArrayOf(R.id.op_pct)
                '^' -> intArrayOf(R.id.op_pow)
                '!' -> intArrayOf(R.id.op_fact)
                else -> null
            }
        }
    }

    /** The key itself where the keypad shows one, so it is clicked as a tap would click it. */
    private fun findKey(ids: IntArray, context: Context, listener: View.OnClickListener): View {
        val root = (listener as? View) ?: (listener as? Fragment)?.view ?: (context as? Activity)?.window?.decorView
        for (id in ids) {
            root?.findViewById<View>(id)?.let { return it }
        }
        return View(context).apply { id = ids[0] }
    }

    private val DIGITS = intArrayOf(
        R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6,
        R.id.digit_7, R.id.digit_8, R.id.digit_9, R.id.digit_a, R.id.digit_b, R.id.digit_c, R.id.digit_d,
        R.id.digit_e, R.id.digit_f
    )
}
