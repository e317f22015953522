package com.oplus.os;

/**
 * Stand-in for the device maker's OS build information (a system API a plain Android device
 * lacks). A plain device runs none of the maker's OS versions, so every version reads 0.
 */
public final class OplusBuild {
    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return VERSION.SDK_VERSION;
    }

    public static final class VERSION {
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;

        private VERSION() {
        }
    }
}
