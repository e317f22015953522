package com.oplus.framework.flags;

/**
 * Stand-in for the device maker's framework feature flags (a system API a plain Android device
 * lacks). A plain device has none of the maker's flags set.
 */
public final class Flags {
    private Flags() {
    }

    public static boolean coloros1600ConfidentialOdc() {
        return false;
    }
}
