package com.oplus.wrapper.os;

/**
 * Stand-in for the device maker's wrapper of the system properties (a system API a plain Android
 * device lacks). Android's own property store is hidden from apps, so a key is read from the
 * runtime's properties ({@link System#getProperty}); a key that is not set reads as "" as on a
 * device that does not define it.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        return System.getProperty(key, "");
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
