package app.settings;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Collects the history rows off the main thread: one row per history item that a clear has not
 * hidden, newest first (the adapter reads each row's item from the engine by its position). The
 * rows then replace the fragment's list on the main thread, and the history list is scrolled back
 * to where it was (handler message 3).
 */
public class HistoryCollector implements Runnable {
    public final WeakReference<CalculatorFragment> fragmentRef;
    public final ArrayList rows;

    public HistoryCollector(CalculatorFragment fragment, ArrayList rows) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.rows = rows;
    }

    @Override
    public void run() {
        CalculatorFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.engine == null) {
            return;
        }
        long count = fragment.engine.getHistoryCount();
        long remain = Math.min(count, Math.max(0L, fragment.getRemainHistoryCount()));
        for (long index = count; index > count - remain; index--) {
            rows.add(index);
        }
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    public final void deliver() {
        CalculatorFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.historyAdapter == null) {
            return;
        }
        fragment.historyList.clear();
        fragment.historyList.addAll(rows);
        fragment.historyAdapter.setResultMode(fragment.resultMode);
        fragment.historyAdapter.setFormulaBelowResult(fragment.formulaBelowResult);
        fragment.historyAdapter.setHistoryEmpty(fragment.historyList.isEmpty());
        fragment.historyAdapter.notifyDataSetChanged();
        if (fragment.handler != null) {
            fragment.handler.sendEmptyMessage(3);
        }
    }
}
