package plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device maker's plugin manager (a host service a plain Android device lacks).
 * A plain device has no plugin host, so no plugin is bound or started; each call is only logged.
 */
public final class PluginManagerHolder {
    public static final PluginManagerHolder INSTANCE = new PluginManagerHolder();

    private static final String TAG = "PluginManagerHolder";

    private PluginManagerHolder() {
    }

    public void bindPlugin(Context context, String pluginName) {
        Log.d(TAG, "bindPlugin " + pluginName + ": no plugin host");
    }

    public void initPlugin(Application application) {
        Log.d(TAG, "initPlugin: no plugin host");
    }
}
