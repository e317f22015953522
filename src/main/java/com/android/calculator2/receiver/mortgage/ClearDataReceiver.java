/*
 * Broadcast receiver that calls RangeValidator.clearData with its context for every intent it
 * gets, without checking the action or extras.
 */
package com.android.calculator2.receiver.mortgage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helper.RangeValidator;

public class ClearDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RangeValidator.clearData(context);
    }
}
