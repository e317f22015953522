/*
 * Finishes one activity when a matching broadcast arrives. It holds the activity only weakly, so a
 * registered receiver does not keep an activity alive.
 */
package com.android.calculator2.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Finishes its activity when the action it was made for arrives.
 */
public class CloseBroadcastReceiver extends BroadcastReceiver {
    public final WeakReference<Activity> activityRef;
    public final String action;

    public CloseBroadcastReceiver(Activity activity, String action) {
        this.activityRef = new WeakReference<>(activity);
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityRef.get();
        // Does nothing if the activity is gone or already finishing, or if the action differs.
        if (activity != null && !activity.isFinishing() && action.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
