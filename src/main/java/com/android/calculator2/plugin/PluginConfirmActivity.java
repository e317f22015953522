/*
 * Activity that only runs the base onCreate and logs a debug line. It sets no layout and reads
 * nothing from the bundle.
 */
package com.android.calculator2.plugin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LogUtils;

public final class PluginConfirmActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils.debug("PluginConfirmActivity", "exp onCreate");
    }
}
