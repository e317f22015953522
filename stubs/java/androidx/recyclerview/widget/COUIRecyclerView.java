// Stand-in for the vendor UI library: its RecyclerView, which can ignore further fingers put down
// while one is already on the list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class COUIRecyclerView extends RecyclerView {
    private boolean enablePointerDownAction = true;

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePointerDownAction(boolean enable) {
        enablePointerDownAction = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enablePointerDownAction && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
