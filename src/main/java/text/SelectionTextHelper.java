package text;

/**
 * Reads the selected part of a text.
 */
public final class SelectionTextHelper {
    private SelectionTextHelper() {
    }

    /**
     * The text between start and end, in either order and clamped to the text; with trim, without
     * the spaces around it. No selection (start equal to end) gives "".
     */
    public static String getSelectedText(CharSequence text, int start, int end, boolean trim) {
        int from = Math.max(0, Math.min(Math.min(start, end), text.length()));
        int to = Math.max(0, Math.min(Math.max(start, end), text.length()));
        String selected = text.subSequence(from, to).toString();
        return trim ? selected.trim() : selected;
    }
}
