/*
 * Delegates string and character conversion to text.CharConverter unchanged.
 */
package app.util;

public abstract class TextConverter {

    public static String convertText(String strText) {
        return text.CharConverter.convertString(strText);
    }

    public static char convertChar(char c) {
        return text.CharConverter.convertChar(c);
    }
}
