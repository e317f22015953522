package refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container that a pull refreshes. The converter makes one without adding it to its views,
 * so no pull reaches it and it never refreshes.
 */
public class PullRefreshLayout extends FrameLayout {

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isRefreshing() {
        return false;
    }
}
