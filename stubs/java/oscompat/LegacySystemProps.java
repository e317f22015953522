package oscompat;

import com.oplus.wrapper.os.SystemProperties;

/**
 * Stand-in for the device maker's system-property access on older releases (a system API a plain
 * Android device lacks). It reads as the newer wrapper does.
 */
public final class LegacySystemProps {
    private LegacySystemProps() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
