package com.oplus.wrapper.provider;

import android.content.ContentResolver;

/**
 * Stand-in for the device maker's wrapper of android.provider.Settings (a system API a plain
 * Android device lacks). An app writes only its own user's settings, so the value goes to
 * Android's system settings of the calling user.
 */
public final class Settings {
    private Settings() {
    }

    public static final class System {
        private System() {
        }

        public static boolean putIntForUser(ContentResolver resolver, String name, int value, int userId) {
            return android.provider.Settings.System.putInt(resolver, name, value);
        }
    }
}
