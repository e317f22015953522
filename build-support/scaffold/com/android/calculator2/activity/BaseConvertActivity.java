package com.android.calculator2.activity;

/*
 * Build scaffold (not part of the app): a compile-time shell of this class, linked into the build
 * by build-support/prepare.sh only while the real class is not built. It does nothing. Delete it
 * once the real class builds.
 */
public class BaseConvertActivity extends BaseActivity {
    public interface OnBaseItemClickListener {
        void onItemClick(int type, fenteto.UnitData.Item base, int fromType);
    }
}
