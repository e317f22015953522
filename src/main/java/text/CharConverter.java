package text;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Turns Chinese characters into the initials of their pinyin, for sorting names: 美 gives 'm'.
 * A character with several readings takes its first one; any other character stays as it is.
 */
public final class CharConverter {
    private CharConverter() {
    }

    public static char convertChar(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        return readings != null && readings.length > 0 && !readings[0].isEmpty() ? readings[0].charAt(0) : c;
    }

    public static String convertString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder initials = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            initials.append(convertChar(text.charAt(i)));
        }
        return initials.toString();
    }
}
