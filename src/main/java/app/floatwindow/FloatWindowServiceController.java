/*
 * Process-wide singleton that tracks live Calculator activities and starts or stops
 * FloatWindowService. Activities register through addActivity and removeActivity. showFloatWindow
 * finishes or backgrounds one tracked activity, then starts the service in the foreground.
 * stopFloatWindowService stops it with the saved or a rebuilt intent. The minimized and
 * statusBarShown flags are only stored for callers; no member is synchronized.
 */
package app.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.android.calculator2.Calculator;
import com.android.calculator2.floatwindow.FloatWindowService;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * This is a Singleton pattern, tracks the Calculator Activities and starts or stops the FloatWindowService.
 */

public class FloatWindowServiceController {
    /**
     * Weak keys let collected activities drop out without removeActivity; every value is TRUE, so
     * the map acts as a set. It stays null until the first addActivity.
     */
    public WeakHashMap activities;
    public boolean minimized;
    public boolean statusBarShown;
    public Intent serviceIntent;

    public FloatWindowServiceController() {
        minimized = false;
    }



    /**
     * INSTANCE is built when this holder class is first initialized, that is on the first
     * getInstance call.
     */
    public static abstract class InstanceHolder {
        public static final FloatWindowServiceController INSTANCE = new FloatWindowServiceController();
        public static FloatWindowServiceController getInstance() {
            return INSTANCE;
        }
    }
    public static FloatWindowServiceController getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean hasActivities() {
        return null != activities && activities.size() > 0;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public boolean isStatusBarShown() {
        return statusBarShown;
    }

    public void addActivity(Calculator activity) {
        if (null == activities) {
            activities = new WeakHashMap();
        }
        activities.put(activity, Boolean.TRUE);
    }

    public void removeActivity(Calculator activity) {
        if (activities != null) {
            activities.remove(activity);
            LogUtils.debug("FloatWindowServiceController", "removeActivity, current Activity size =" + activities.size());
        }
    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
    }

    public void setStatusBarShown(boolean statusBarShown) {
        this.statusBarShown = statusBarShown;
    }

    public void showFloatWindow(Context context, boolean finishActivity) {
        if (hasActivities()) {
            // finish the first Calculator activity or move its task to back
            Iterator iterator = activities.keySet().iterator();
            // Only the first key from iteration is used, and WeakHashMap order is unspecified, so
            // which activity is picked is not fixed. finishAffinity ends its task's activities,
            // while moveTaskToBack keeps them alive.
            if (iterator.hasNext()) {
                if (finishActivity) {
                    ((Calculator) iterator.next()).finishAffinity();
                } else {
                    ((Calculator) iterator.next()).moveTaskToBack(true);
                }
            }
        }
        // start the FloatWindowService in foreground
        serviceIntent = new Intent(context.getApplicationContext(), FloatWindowService.class);
        // The application context keeps the start independent of the activity just finished or
        // sent back.
        context.getApplicationContext().startForegroundService(serviceIntent);
    }

    public void stopFloatWindowService(Context context) {
        Context appContext = context.getApplicationContext();
        // If showFloatWindow never ran in this process, a new intent naming the same service
        // component is built to stop it.
        if (serviceIntent == null) {
            serviceIntent = new Intent(appContext, FloatWindowService.class);
        }
        appContext.stopService(serviceIntent);
    }
}
