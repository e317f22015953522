package oscompat;

import com.oplus.wrapper.os.UserHandle;

/**
 * Stand-in for the device maker's user-handle access on older releases (a system API a plain
 * Android device lacks). It reads as the newer wrapper does: the user of this process.
 */
public final class UserHandleCompat {
    private UserHandleCompat() {
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
