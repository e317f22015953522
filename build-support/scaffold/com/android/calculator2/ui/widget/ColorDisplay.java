package com.android.calculator2.ui.widget;

/*
 * Build scaffold (not part of the app): a compile-time shell of this class, linked into the build
 * by build-support/prepare.sh only while the real class is not built. It does nothing. Delete it
 * once the real class builds.
 */
public class ColorDisplay {
    public static String normalizeText(String text) {
        return text;
    }

    public static String trimTrailingZeros(String text) {
        return text;
    }
}
