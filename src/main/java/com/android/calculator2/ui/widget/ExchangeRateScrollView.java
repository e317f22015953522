/*
 * A NestedScrollView that decides at construction whether to run its own drag check and never
 * intercepts touches over its fl_root child. When allowScrollIntercept is false, which happens
 * only in multi-window mode without a qualifying flexible container or zoom window,
 * checkDragIntercept uses the Y recorded on down to claim upward drags, and downward drags once
 * scrolled. It also declines every nested pre-fling.
 */
package com.android.calculator2.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.oneplus.calculator.R;

import app.util.WindowUtils;
import app.util.ZoomWindowUtils;

/**
 * 汇率页嵌套父布局
 */
public class ExchangeRateScrollView extends NestedScrollView {

    /**
     * Stays true outside multi-window mode; inside it, true only when the flexible-container or
     * zoom-window conditions in updateScrollMode hold.
     */
    private boolean allowScrollIntercept = true;

    private View rootView;

    /**
     * Recorded on each ACTION_DOWN and compared against on each ACTION_MOVE.
     */
    private Float lastTouchY;

    public ExchangeRateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 根据多窗口状态决定是否自行拦截拖动
        updateScrollMode(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = findViewById(R.id.fl_root);
    }

    /**
     * Child coordinates are relative to this view's content, so the scroll offset is added to the
     * event coordinates, and both edges count as inside.
     */
    private boolean isTouchInside(View child, MotionEvent ev) {
        int startX = (int) child.getX();
        int startY = (int) child.getY();

        // 四舍五入
        int touchX = (int)(ev.getX() + getScrollX() + 0.5f);
        int touchY = (int)(ev.getY() + getScrollY() + 0.5F);

        return touchX >= startX
                && touchX <= startX + child.getWidth()
                && touchY >= startY
                && touchY <= startY + child.getHeight();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false leaves every fling to the nested child.
        return false;
    }

    private void updateScrollMode(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean container = WindowUtils.isSupportFlexFlexibleWindow() && WindowUtils.getFlexibleState(activity) != 0 && WindowUtils.isMultiWindowLayout(activity, WindowUtils.isFoldedNotMultiWindow(activity));
            boolean window = ZoomWindowUtils.isZoomSupported() && WindowUtils.isZoomWindowMode(activity);
            if (activity.isInMultiWindowMode()) {
                allowScrollIntercept = container || window;
            }
        }
    }

    private boolean checkDragIntercept(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向上拖动，或已滚动后向下拖动时拦截
                return event.getY() < lastTouchY
                        || (event.getY() > lastTouchY && getScrollY() > 0);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!allowScrollIntercept) {
            if (checkDragIntercept(ev)) {
                return true;
            }
        }
        // This runs after the manual drag check, so a drag that check claims is intercepted even
        // inside rootView.
        if (rootView != null && isTouchInside(rootView, ev)) {
            // 触摸在 rootView 内时不拦截
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
