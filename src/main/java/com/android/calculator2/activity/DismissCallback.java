package com.android.calculator2.activity;

import android.app.KeyguardManager;

import app.util.LogUtils;

/**
 * Keyguard dismiss callback for ExchangeRateActivity: a cancelled or failed dismissal is only
 * logged, and a successful unlock passes the stored activity to
 * ExchangeRateActivity.startCardStoreStatic, so that step continues once the lock screen is gone.
 */
public class DismissCallback extends KeyguardManager.KeyguardDismissCallback {
    private final ExchangeRateActivity exchangeRateActivity;

    public DismissCallback(ExchangeRateActivity task) {
        exchangeRateActivity = task;
    }

    @Override
    public void onDismissCancelled() {
        super.onDismissCancelled();
        LogUtils.debug("ExchangeRateActivity", "onDismissCancelled()");
    }

    @Override
    public void onDismissError() {
        super.onDismissError();
        LogUtils.debug("ExchangeRateActivity", "onDismissError()");
    }

    @Override
    public void onDismissSucceeded() {
        super.onDismissSucceeded();
        LogUtils.debug("ExchangeRateActivity", "onDismissSucceeded()");
        ExchangeRateActivity.startCardStoreStatic(exchangeRateActivity);
    }
}
