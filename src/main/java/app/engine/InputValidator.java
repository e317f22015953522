package app.engine;

/**
 * Decides whether text can be entered into the formula: every character is a space, the locale's
 * grouping separator or a key's character, or starts a function name followed by "(".
 */
public final class InputValidator {
    private InputValidator() {
    }

    public static boolean isValidText(String text) {
        char separator = ExpressionUtils.localizeSeparator(",").charAt(0);
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isSpaceChar(c) || c == separator
                    || ExpressionUtils.getButtonId(c) != -1) {
                i++;
            } else if (ExpressionUtils.findFunctionId(text, i) != -1) {
                i = text.indexOf('(', i) + 1;
            } else {
                return false;
            }
        }
        return true;
    }
}
