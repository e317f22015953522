package com.android.calculator2;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import app.util.HandlerThreadManager;
import request.RequestQueue;

/**
 * The app's worker threads in a test, where the main looper is paused: the handler thread, the
 * async tasks and the rate requests run what they were handed, and the main thread what they hand
 * back, until neither has more. It waits for the threads to be done, never for a span of time.
 */
public final class Workers {
    private Workers() {
    }

    public static void finish() {
        Looper main = Looper.getMainLooper();
        for (int round = 0; round < 20; round++) {
            Looper worker = HandlerThreadManager.thread == null ? null : HandlerThreadManager.thread.getLooper();
            if (worker != null) {
                // Paused, the handler thread runs only here, so an empty queue means no work;
                // idle blocks until it has run what is due.
                if (!shadowOf(worker).isPaused()) {
                    shadowOf(worker).pause();
                }
                shadowOf(worker).idle();
            }
            await(AsyncTask.SERIAL_EXECUTOR);
            await(ReflectionHelpers.getField(RequestQueue.getInstance(), "executor"));
            if (main.getQueue().isIdle() && (worker == null || worker.getQueue().isIdle())) {
                return;
            }
            shadowOf(main).idle();
        }
        throw new AssertionError("the app's threads keep handing work on");
    }

    /** Returns once the executor has run what it was handed before (it runs one at a time). */
    private static void await(Executor executor) {
        FutureTask<Void> mark = new FutureTask<>(() -> { }, null);
        executor.execute(mark);
        try {
            mark.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
