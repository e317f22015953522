package com.oplus.os;

/**
 * Stand-in for the device maker's OS build information (a system API a plain Android device
 * lacks). The maker's OS version is read from the system property {@value #OS_VERSION_PROPERTY}
 * at each call; unset, it reads 0, as on a plain device, which runs none of the maker's OS
 * versions. The SDK versions read 0.
 */
public final class OplusBuild {
    /** The system property holding the OS version a device of the maker would report, e.g. 34. */
    public static final String OS_VERSION_PROPERTY = "oplus.os.version";

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return Integer.getInteger(OS_VERSION_PROPERTY, 0);
    }

    public static final class VERSION {
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;

        private VERSION() {
        }
    }
}
