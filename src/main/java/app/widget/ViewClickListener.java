package app.widget;

import android.view.View;

/** A click listener whose clicks arrive in onViewClick. */
public abstract class ViewClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
