package com.android.calculator2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.util.HandlerThreadManager;

/**
 * Robolectric calls this before it creates the application of each test (see
 * META-INF/services). The app's handler thread outlives a test, while Robolectric resets the
 * platform's state after each one: work the application's start left running on the thread would
 * then fail and end the thread for every later test. So the thread is paused from the start, and
 * runs what it was handed only when a test lets it ({@link Workers#finish()}).
 */
public class PausedWorkers implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        HandlerThreadManager.getInstance();
        Looper worker = HandlerThreadManager.thread.getLooper();
        if (!shadowOf(worker).isPaused()) {
            shadowOf(worker).pause();
        }
    }
}
