/*
 * Application subclass that keeps the process-wide context and an expression state in static
 * fields, tracks created and destroyed activities in a shared stack, and moves start-up work off
 * the main thread. attachBaseContext stores the base context first, so getAppContext already
 * returns it when the posted task and the background thread started from onCreate run. The posted
 * task does the heavier work, namely cleanup, statistics and restoring the saved state, only in
 * the main process. Cleanup is skipped while a privacy declaration will be shown, while a flag is
 * set, or when no network is available.
 */
package com.android.calculator2;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import app.util.ActivityStack;
import app.util.FeatureFlags2;
import app.util.HandlerThreadManager;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.WindowUtils;

import cleaner.SystemCleaner;

import plugin.PluginManagerHolder;

import statistics.StatisticsSdk;

public class CalculatorApplication extends Application {
    private static final String TAG = "CalculatorApplication";
    /**
     * Stays null until setAppContext is first called, which attachBaseContext does before
     * onCreate.
     */
    public static Context appContext;
    public static boolean initialized = false;

    /**
     * Target of the content-provider call made in recordLaunchTime.
     */
    public static final Uri outwardProviderUri = Uri.parse("content://com.oplus.bracketspace.outward.provider/");

    /**
     * Holds 0 until restoreExprState reads the saved value, which happens only in the main
     * process.
     */
    public static int exprState;

    public static Context getAppContext() {
        return getStoredAppContext();
    }

    public static Context getStoredAppContext() {
        return appContext;
    }

    public static int getExprState() {
        return exprState;
    }

    public static void setExprState(int state) {
        exprState = state;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored before plugin binding and before onCreate, so static getAppContext callers
        // already get a context.
        setAppContext(base);
        if (FeatureFlags2.isDomesticFlag()) {
            PluginManagerHolder.INSTANCE.bindPlugin(base, "breeno");
        }
        LogUtils.debug(TAG, "attachBaseContext end");
    }

    public final String currentProcessName() {
        return Application.getProcessName();
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which leaves packageInfo
     * null and so yields false.
     */
    public final boolean hasPackage(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            LogUtils.debug(TAG, "hasPackage: " + packageInfo.toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug(TAG, "hasPackage: " + "error exception ");
        }
        return packageInfo != null;
    }

    public final void startBackgroundInit() {
        // Runs on a new plain thread rather than on the HandlerThreadManager task that calls it,
        // so language lookup and statistics setup run in parallel with that task.
        new Thread(new Runnable() {
            public void run() {
                WindowUtils.getCurrentLanguageCode(getAppContext());
                StatisticsSdk.init(getAppContext());
            }
        }).start();
    }

    public final void restoreExprState() {
        // Reads the private preferences file (mode 0) and falls back to 2 when the key has never
        // been written.
        setExprState(getSharedPreferences("SP_NAME_EXPR", 0).getInt("SP_KEY_STATE", 2));
    }

    public final boolean isMainProcess() {
        String currentProcessName = currentProcessName();
        LogUtils.debug(TAG, "processName " + currentProcessName);
        // True when the process name equals either the package name from FeatureFlags2 or the
        // fixed calculator package name, so other processes of the app get false and skip
        // main-process work.
        return TextUtils.equals(FeatureFlags2.getPackageName(), currentProcessName)
                || TextUtils.equals("com.android.calculator2", currentProcessName);
    }

    public void recordLaunchTime() {
        ContentResolver resolver = getContentResolver();
        Bundle extras = new Bundle();
        // The message id is the package name with the suffix "_01", for example
        // "com.android.calculator2_01".
        extras.putString("message_id", getPackageName() + "_01");
        extras.putString("package_name", getPackageName());
        // Any exception from the provider call, including the one the platform throws when no
        // provider answers the URI, is logged and ignored so start-up continues.
        try {
            Bundle bundle = resolver.call(outwardProviderUri, "METHOD_UPDATE_LAUNCH_TIME", null, extras);
            bundle.getInt("call_result");
        } catch (Exception e) {
            LogUtils.debug(TAG, "recordLaunchTime IllegalArgumentException");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Work is posted to the shared handler thread, so package lookups, provider calls and
        // network checks stay off the main thread during start-up.
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The launch time is reported only on a fold device where the receiving package is
                // installed.
                if (WindowUtils.isFoldDevice() && hasPackage("com.oplus.bracketspace")) {
                    recordLaunchTime();
                }
                boolean willShowDeclaration = WindowUtils.shouldShowPrivacyDialog(getApplicationContext()) && FeatureFlags2.isDomesticFlag();
                if (isMainProcess()) {
                    // Cleanup and reset run only when no privacy declaration is pending, the
                    // rate-empty flag is clear and the network is connected.
                    if (!willShowDeclaration && !FeatureFlags2.hasRateEmptyFlag() && NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        SystemCleaner.cleanup(getApplicationContext());
                        SystemCleaner.reset(getApplicationContext());
                    }
                    startBackgroundInit();
                    restoreExprState();
                }
            }
        });
        // Keeps ActivityStack in step with the lifecycle: each activity is pushed on create and
        // removed on destroy, and the other callbacks need no work.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
        // Plugin initialization is gated by the same domestic flag that gated bindPlugin in
        // attachBaseContext.
        if (FeatureFlags2.isDomesticFlag()) {
            PluginManagerHolder.INSTANCE.initPlugin(this);
        }

        if (WindowUtils.isAndroid16OrAbove()) {
            // Value 2 is AppCompatDelegate.MODE_NIGHT_YES, which forces the dark theme on Android
            // 16 and later.
            AppCompatDelegate.setDefaultNightMode(2);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.debug(TAG, "onTrimMemory level:" + level);
        super.onTrimMemory(level);
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, the highest trim level, so SQLite caches
        // are released only when the process is about to be reclaimed.
        if (level >= 80) {
            SQLiteDatabase.releaseMemory();
        }
    }
}
