/*
 * Wraps android.util.Log, passing a message on only when its level is at or above logLevel.
 */
package app.util;

import android.util.Log;

public abstract class LogUtils {
    /**
     * Log levels ascend VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. At the default every call
     * logs; setting Log.WARN would pass only warn, error and errorWithThrowable.
     */
    public static int logLevel = Log.VERBOSE;

    static {
        CompatUtils.getSystemProperty("persist.sys.assert.panic");
        CompatUtils.getSystemProperty("persist.sys.assert.enable");
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
