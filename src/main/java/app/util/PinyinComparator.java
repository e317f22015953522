/*
 * Orders ExchangeRateItem entries by rank, then by name, ranking letters, Chinese characters,
 * digits and other characters in that order. Chinese initials are mapped to letters through
 * TextConverter, so a Chinese name can sit among Latin names with the same letter. Chinese runs
 * are ordered by a China-locale Collator, and digit runs compare as numbers. compare casts both
 * arguments and calls compareEntries; because the only constructor sets descending to false, that
 * path always uses compareByRank.
 */
package app.util;

import android.text.TextUtils;

import app.fenteto.ExchangeRateData;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按拼音进行比较
 */
public class PinyinComparator implements Comparator<Object>, Serializable {
    public final Collator collator = Collator.getInstance(Locale.CHINA);
    public final boolean descending;

    public PinyinComparator() {
        this.descending = false;
    }

    /**
     * Empty or null input gives '0'; a CJK first char is mapped by TextConverter, and any other
     * char is returned as is.
     */
    public static char firstLetter(final String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return '0';
        }

        final char first = chinese.charAt(0);
        if (charType(first) == 2) {
            return TextConverter.convertChar(first);
        } else {
            return first;
        }
    }

    /**
     * Classifies a char as 1 (ASCII letter), 2 (CJK ideograph U+4E00–U+9FA5), 3 (ASCII digit) or 4
     * (anything else). compareStrings subtracts these numbers to order chars of different types.
     */
    public static int charType(char c) {
        if (c >= 0x4E00 && c <= 0x9FA5) {
            return 2;
        } else {
            if (isDigit(c)) {
                return 3;
            } else if (isLetter(c)) {
                return 1;
            } else {
                return 4;
            }

        }
    }

    /**
     * 是否为字母
     */
    public static boolean isLetter(final char ch) {
        return (ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122);
    }

    /**
     * 是否为数字
     */
    public static boolean isDigit(final char ch) {
        return ch >= 48 && ch <= 57;
    }

    public int compareEntries(ExchangeRateData.ExchangeRateItem o1, ExchangeRateData.ExchangeRateItem o2) {
        String s1 = o1.getName();
        String s2 = o2.getName();
        // Equal names compare as 0 before rank is checked, so two items with one name and
        // different ranks count as equal.
        if(s1.equals(s2)) {
            return 0;
        }

        return descending
                ? compareWithPinyin(o1, o2)
                : compareByRank(o1, o2);

    }

    public int compareByRank(ExchangeRateData.ExchangeRateItem o1, ExchangeRateData.ExchangeRateItem o2) {
        // Lower rank sorts first; names decide only within one rank.
        if(o1.rank != o2.rank) {
            return o1.rank > o2.rank ? 1 : -1;
        }

        String str1 = o1.getName();
        String str2 = o2.getName();
        if (str1.length() == 0) {
            return -1;
        } else if (str2.length() == 0) {
            return 1;
        }

        char firstChar1 = str1.charAt(0);
        char firstChar2 = str2.charAt(0);

        final int charType1 = charType(firstChar1);
        final int charType2 = charType(firstChar2);

        boolean bLetter = charType1 == charType2 && charType1 == 1;
        boolean bMixEngAndChi = charType1 == 1 && charType2 == 2;
        boolean bMixChiAndEng = charType2 == 1 && charType1 == 2;

        if (bLetter || bMixEngAndChi || bMixChiAndEng) {

            final char c1 = firstLetter(str1);
            final char c2 = firstLetter(str2);

            char lc1 = Character.toLowerCase(c1);
            char lc2 = Character.toLowerCase(c2);

            // Same initial letter but different first chars: the higher first code point sorts
            // first. Example: 'apple' vs 'Apple' gives 'A'(65) − 'a'(97) = −32, so 'apple' comes
            // first. A Chinese-initial name (at least 0x4E00) comes before a Latin one with the
            // same letter.
            if (lc1 == lc2 && firstChar1 != firstChar2) {
                return firstChar2 - firstChar1;
            } else if (lc1 == lc2) {
                return compareStrings(str1, str2);
            } else {
                return lc1 - lc2;
            }
        } else {
            // Other type pairs, such as two Chinese or two digit initials, go straight to
            // compareStrings.
            return compareStrings(str1, str2);
        }
    }

    public final int compareStrings(final String str1, final String str2) {

        // Walks the common prefix one char at a time, and the first deciding position wins. If
        // none decides, the shorter string sorts first (len1 − len2).
        final char[] char1 = str1.toCharArray();
        final char[] char2 = str2.toCharArray();
        final int len1 = char1.length;
        final int len2 = char2.length;
        final int len = Math.min(len1, len2);
        int i = 0;
        while (i < len) {

            char ch1 = char1[i];
            char ch2 = char2[i];

            final int charType1 = charType(ch1);
            final int charType2 = charType(ch2);

            // Example: 'a' vs '1' returns 1 − 3 = −2, so letters come before digits.
            if (charType1 != charType2) {
                return charType1 - charType2;
            } else if (charType1 == 2) { // 中文字符

                if (ch1 != ch2) {
                    // The collator compares the whole strings, not only the part from i onward.
                    return collator.compare(str1, str2);
                }

            } else if (charType1 == 3) { // 数字

                // Both sides read the whole digit run starting at i. Example: 'v9' vs 'v10'
                // compares 9 with 10 and returns −1, where a char-by-char compare would put 'v10'
                // first. Equal runs advance i by only one, so the following digits are read again
                // as a shorter run.
                final int d1 = leadingNumber(str1.substring(i));
                final int d2 = leadingNumber(str2.substring(i));

                if (d1 != d2) {
                    // -1 marks a run longer than 8 digits, which sorts after any shorter number.
                    // Capping runs at 8 digits keeps d1 − d2 within int range.
                    if (d1 == -1) {
                        return 1;
                    } else if (d2 == -1) {
                        return -1;
                    } else {
                        return d1 - d2;
                    }
                }

            } else if (charType1 == 1) { // 字母/单词

                // Case is ignored here, so 'AB' and 'ab' tie at every position and are decided by
                // length.
                final char lower1 = Character.toLowerCase(ch1);
                final char lower2 = Character.toLowerCase(ch2);

                if (lower1 != lower2) {
                    return lower1 - lower2;
                }
            } else if (ch1 != ch2) {
                return ch1 - ch2;
            }

            i++;
        }

        return len1 - len2;

    }

    @Override
    public int compare(Object lhs, Object rhs) {
        ExchangeRateData.ExchangeRateItem o1 = (ExchangeRateData.ExchangeRateItem)lhs;
        ExchangeRateData.ExchangeRateItem o2 = (ExchangeRateData.ExchangeRateItem)rhs;
        return compareEntries(o1, o2);
    }

    /**
     * Like compareByRank's name step but without rank: first chars are classified, CJK ones are
     * mapped by TextConverter, and mixed letter/CJK pairs compare by lower-cased initial.
     */
    public int compareWithPinyin(ExchangeRateData.ExchangeRateItem o1, ExchangeRateData.ExchangeRateItem o2) {
        String str1 = o1.getName();
        String str2 = o2.getName();
        if (str1 == null || str1.length() == 0) {
            return -1;
        } else if (str2 == null || str2.length() == 0) {
            return 1;
        }

        char ch1 = str1.charAt(0);
        char ch2 = str2.charAt(0);

        final int charType1 = charType(ch1);
        final int charType2 = charType(ch2);

        if (charType1 == 2) {
            ch1 = TextConverter.convertChar(ch1);
        }
        if (charType2 == 2) {
            ch2 = TextConverter.convertChar(ch2);
        }

        if (charType1 == 2 && charType2 == 2) {
            collator.compare(str1, str2);
        } else if (charType1 == 1 && charType2 == 2) {
            char c1 = Character.toLowerCase(ch1);
            char c2 = Character.toLowerCase(ch2);
            // Same initial: the Latin-initial name sorts first.
            if (c2 == c1) {
                return -1;
            } else {
                return c1 - c2;
            }
        } else if (charType1 == 2 && charType2 == 1) {
            char c1 = Character.toLowerCase(ch1);
            char c2 = Character.toLowerCase(ch2);
            // Mirror case: the CJK-initial name sorts after.
            if (c2 == c1) {
                return 1;
            } else {
                return c1 - c2;
            }
        } else if (charType1 != charType2) {
            return charType1 - charType2;
        } else if (charType1 == charType2 && charType1 == 1) {
            char c1 = Character.toLowerCase(ch1);
            char c2 = Character.toLowerCase(ch2);
            if (c2 == c1) {
                // compare 'AB' and 'abc'
                return compareStrings(str1, str2);
            } else {
                return c1 - c2;
            }
        }
        return compareStrings(str1, str2);
    }

    public final int leadingNumber(final String str) {

        int length = 0;
        int j = 0;
        while (j < str.length() && str.charAt(j) >= '0' && str.charAt(j) <= '9') {
            length++;
            j++;
        }
        // 超过 8 位的数字视为无穷大
        if(length > 8)
            return -1;
        // No leading digit gives Integer.MAX_VALUE. compareStrings calls this only at a digit, so
        // it never gets that branch. Example: '123abc' gives 123.
        return length > 0 ? Integer.parseInt(str.substring(0, length)) : Integer.MAX_VALUE; //2^31-1
    }
}
