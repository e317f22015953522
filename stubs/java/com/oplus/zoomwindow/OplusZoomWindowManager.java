package com.oplus.zoomwindow;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device maker's zoom-window manager (a system API a plain Android device lacks).
 * It answers as a device without zoom windows: zoom mode is not supported and no zoom window is
 * shown, so the app uses its own floating calculator. Observers are kept, and only an event raised
 * by the system would call them; none is raised here.
 */
public final class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    private final List<IOplusZoomWindowObserver> observers = new CopyOnWriteArrayList<>();

    private OplusZoomWindowManager() {
    }

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportZoomMode(String targetPkg, int userId, String callPkg, Bundle extension) {
        return false;
    }

    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        return new OplusZoomWindowInfo();
    }

    public void registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        observers.remove(observer);
    }
}
