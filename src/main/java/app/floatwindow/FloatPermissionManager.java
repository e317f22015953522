package app.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.LogUtils;

/**
 * Process-wide singleton for checking and requesting the draw-over-other-apps permission.
 */
public class FloatPermissionManager {

    public static volatile FloatPermissionManager instance;
    /**
     * Double-checked locking. volatile ensures other threads see a fully constructed instance.
     */
    public static FloatPermissionManager getInstance(){
        if(instance == null){
            synchronized (FloatPermissionManager.class){
                if(instance == null){
                    instance = new FloatPermissionManager();
                }
            }
        }
        return instance;
    }

    /** ensure window permission.
     * @return true--can draw overlay view.
     */
    public boolean ensurePermission(Context context){
        // Returns false right after opening settings. The grant arrives later, so callers must
        // check again.
        if(hasOverlayPermission(context)) {
            return true;
        }
        requestPermission(context);
        return false;
    }

    /** request the permission through the system overlay permission settings page. */
    public final void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // NEW_TASK is needed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /** check the overlay permission is granted, judged by {@link Settings#canDrawOverlays}.
     * @return true--granted, can draw overlay view.
     */
    public boolean hasOverlayPermission(Context context) {
        boolean modeAllowed = Settings.canDrawOverlays(context);
        LogUtils.debug("FloatPermissionManager", "PermissionCheck result = " + modeAllowed);
        return modeAllowed;
    }
}
