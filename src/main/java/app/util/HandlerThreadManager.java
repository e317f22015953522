/*
 * Lazily creates one background HandlerThread with a Handler on its looper, then queues Runnables
 * onto it so they run one at a time off the calling thread. The thread and handler are static and
 * set by the constructor, which getInstance calls at most once.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerThreadManager {
    public static volatile HandlerThreadManager instance = null;
    public static HandlerThread thread = null;
    public static Handler handler = null;

    public HandlerThreadManager() {
        thread = new HandlerThread("calculator-common-thread");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper blocks until the new thread's looper is ready and gives null only if the
        // thread is not alive; handler then stays null and postDelayed drops every Runnable.
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            LogUtils.error("HandlerThreadManager", "HandlerThreadManager looper = null");
        }
    }

    public static HandlerThreadManager getInstance() {
        if (instance == null) {
            synchronized (HandlerThreadManager.class) {
                if (instance == null) {
                    instance = new HandlerThreadManager();
                }
            }
        }
        return instance;
    }

    public void post(Runnable r) {
        postDelayed(r, 0);
    }

    /**
     * 延时执行
     */
    public void postDelayed(Runnable r, long delay) {
        if (handler == null) {
            LogUtils.error("HandlerThreadManager", "postRunnableDelay sWorker = null");
            return;
        }
        if (r == null) {
            LogUtils.error("HandlerThreadManager", "postRunnableDelay r = null");
            return;
        }
        handler.postDelayed(r, delay);
    }
}
