package com.oplus.wrapper.os;

import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;

import com.oplus.wrapper.view.IWindowManager;

/**
 * Stand-in for the device maker's wrapper of android.os.ServiceManager (a system API a plain
 * Android device lacks). It knows the window service alone, whose initial density of the default
 * display is the device's stable density; other displays and other services are unknown.
 */
public final class ServiceManager {
    private static IWindowManager.Stub windowService;

    private ServiceManager() {
    }

    public static synchronized IBinder getService(String name) {
        if (!"window".equals(name)) {
            return null;
        }
        if (windowService == null) {
            windowService = new IWindowManager.Stub() {
                @Override
                public int getInitialDisplayDensity(int displayId) {
                    return displayId == Display.DEFAULT_DISPLAY ? DisplayMetrics.DENSITY_DEVICE_STABLE : -1;
                }
            };
        }
        return windowService;
    }
}
