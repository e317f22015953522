package com.oplus.wrapper.os;

import android.os.Process;

/**
 * Stand-in for the device maker's wrapper of android.os.UserHandle (a system API a plain Android
 * device lacks). The user id is that of this process: its uid divided by the uid range that each
 * user owns.
 */
public final class UserHandle {
    private static final int PER_USER_RANGE = 100000;

    private UserHandle() {
    }

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
