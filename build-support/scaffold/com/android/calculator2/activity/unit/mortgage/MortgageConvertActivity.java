package com.android.calculator2.activity.unit.mortgage;

import android.content.Context;

import com.android.calculator2.activity.BaseActivity;

/*
 * Build scaffold (not part of the app): a compile-time shell of this class, linked into the build
 * by build-support/prepare.sh only while the real class is not built. It does nothing. Delete it
 * once the real class builds.
 */
public class MortgageConvertActivity extends BaseActivity {
    public static final SizeChecker sizeChecker = new SizeChecker();

    public static class SizeChecker {
        public boolean isSupported(Context context) {
            return false;
        }
    }
}
