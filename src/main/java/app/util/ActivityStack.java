/*
 * Keeps an app-wide list of open activities as weak references, so the list itself does not keep a
 * finished activity in memory. Callers get the one shared instance from getInstance, push an
 * activity when it starts and remove it when it goes away. finishOthers then closes every tracked
 * activity except those of one class.
 */
package app.util;

import android.app.Activity;

import com.android.calculator2.Calculator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * 自定义应用内Activity管理类
 * 
 */
public class ActivityStack {

    public Stack activities;

    public static ActivityStack instance;

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack();
        }
        // An entry whose activity has been collected reads back as null and is skipped by
        // finishOthers.
        WeakReference ref = new WeakReference(activity);
        activities.add(ref);
    }

    public void remove(Activity activity) {
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference ref = (WeakReference) iterator.next();
            // Matches by identity and removes only the first match; returning at once means the
            // iterator is never advanced after the list has changed.
            if (ref.get() == activity) {
                activities.remove(ref);
                return;
            }
        }
    }

    public void finishOthers(Activity activity) {
        int size = activities.size();
        // A null argument keeps Calculator. Each live activity of another class is finished; if
        // several match the kept class, all stay open but only the last one is re-added after the
        // clear below.
        Class rootCls = activity == null?Calculator.class:activity.getClass();
        WeakReference rootRef = null;
        for (int i = 0; i < size; i++) {
            WeakReference current = (WeakReference) activities.get(i);
            if (current != null && current.get() != null) {
                Activity act = (Activity) current.get();
                if (rootCls != act.getClass()) {
                    act.finish();
                } else {
                    rootRef = current;
                }
            }
        }
        activities.clear();
        if (rootRef != null) {
            activities.add(rootRef);
        }
    }
}
