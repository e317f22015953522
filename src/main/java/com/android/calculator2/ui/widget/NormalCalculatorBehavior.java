/*
 * Bottom-sheet behavior that relays the sheet's slide and state events to a list of listeners,
 * sets the peek height from the parent's measured height, and passes short downward drags through
 * to the sheet's content. The constructor builds dispatchCallback, and init registers it as the
 * superclass's own callback, so addBottomSheetCallback and removeBottomSheetCallback only manage
 * the local list. While touchLocked is true, both touch hooks return false, so the sheet neither
 * intercepts nor handles touches.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oneplus.calculator.R;

import app.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NormalCalculatorBehavior extends BottomSheetBehavior {

    /**
     * Y of the last ACTION_DOWN; later events in the same gesture are measured from it.
     */
    public float downY;
    /**
     * Created on the first add and null until then; dispatch treats null as no listeners.
     */
    public List callbacks;
    public int peekHeight;
    public boolean touchLocked;
    /**
     * Pixel size of science_calculator_min_slide, read in init.
     */
    public int minSlideDistance;
    // Forwards sheet events to every callback registered through addBottomSheetCallback
    public BottomSheetCallback dispatchCallback;

    public NormalCalculatorBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        touchLocked = false;
        dispatchCallback = new BottomSheetCallback() {
            @Override
            public void onSlide(View view, float f) {
                if (callbacks != null) {
                    // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or
                    // remove listeners from inside its own callback.
                    for (Object callback : callbacks) {
                        BottomSheetCallback bottomSheetCallback =
                                (BottomSheetCallback) callback;
                        if (bottomSheetCallback != null) {
                            bottomSheetCallback.onSlide(view, f);
                        }
                    }
                }
            }

            @Override
            public void onStateChanged(View view, int i) {
                if (callbacks != null) {
                    for (Object callback : callbacks) {
                        BottomSheetCallback bottomSheetCallback =
                                (BottomSheetCallback) callback;
                        if (bottomSheetCallback != null) {
                            bottomSheetCallback.onStateChanged(view, i);
                        }
                    }
                }
            }
        };
        init(context);
    }

    @Override
    public void addBottomSheetCallback(BottomSheetCallback bottomSheetCallback) {
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList();
        }
        // There is no duplicate check, so a callback added twice is called twice per event.
        callbacks.add(bottomSheetCallback);
    }

    @Override
    public void removeBottomSheetCallback(BottomSheetCallback bottomSheetCallback) {
        if (bottomSheetCallback != null) {
            if (callbacks != null) {
                callbacks.remove(bottomSheetCallback);
            }
        }
    }

    public final void init(Context context) {
        // Without this registration the superclass would report to nobody, and the list would
        // never be called.
        setBottomSheetCallback(dispatchCallback);
        minSlideDistance =
                context.getResources().getDimensionPixelSize(R.dimen.science_calculator_min_slide);
        LogUtils.debug(
                "NormalCalculatorBehavior",
                "mScienceCalculatorMinSlide = " + minSlideDistance);
    }

    @Override
    public boolean onInterceptTouchEvent(
            CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        if (touchLocked) {
            return false;
        }
        // Action 0 is ACTION_DOWN, so remember the start point and let the superclass begin its
        // own drag tracking.
        if (motionEvent.getAction() == 0) {
            downY = motionEvent.getY();
            return super.onInterceptTouchEvent(coordinatorLayout, view, motionEvent);
        }
        float y = motionEvent.getY() - downY;

        if (y > 0.0f) {
            // A downward move shorter than minSlideDistance is never intercepted. With 48 px, a 30
            // px pull leaves the gesture to the child, while a 60 px pull goes to the superclass.
            // Upward and zero moves go straight to the superclass.
            if (y < minSlideDistance) {
                return false;
            }
            return super.onInterceptTouchEvent(coordinatorLayout, view, motionEvent);
        }
        return super.onInterceptTouchEvent(coordinatorLayout, view, motionEvent);
    }

    @Override
    public boolean onMeasureChild(
            CoordinatorLayout coordinatorLayout,
            View view,
            int i,
            int i2,
            int i3,
            int i4) {
        // Peek height is about 69.7% of the parent's height spec size, so 660 px gives 460 px.
        // Returning false leaves measuring the child to the parent.
        peekHeight = (int) (((float) View.MeasureSpec.getSize(i3)) * 0.6969697f);
        setPeekHeight(peekHeight);
        return false;
    }

    @Override
    public boolean onTouchEvent(
            CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        if (touchLocked) {
            return false;
        }
        return super.onTouchEvent(coordinatorLayout, view, motionEvent);
    }
}
