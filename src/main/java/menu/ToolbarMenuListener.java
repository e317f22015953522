package menu;

import android.view.MenuItem;

import app.util.ClickThrottle;

/**
 * Toolbar item listener that takes one tap at a time: a tap within ClickThrottle.DELAY of the last
 * one it passed on is dropped.
 */
public abstract class ToolbarMenuListener {
    public final ClickThrottle clickThrottle = new ClickThrottle();

    public abstract void onSingleClick(MenuItem item);

    public void dispatchItemClick(MenuItem item) {
        if (clickThrottle.shouldAllow()) {
            onSingleClick(item);
        }
    }
}
