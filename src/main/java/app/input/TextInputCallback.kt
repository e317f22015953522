package app.input

/**
 * What a bound number field reports while it is typed into.
 */
interface TextInputCallback {
    /** The text was rewritten to [input]. */
    fun onFormatted(input: String)

    /** [input] is beyond the field's limit. */
    fun onOutOfRange(input: String)

    /** The text was set again, so the cursor goes back to its end. */
    fun onCursorReset()
}
