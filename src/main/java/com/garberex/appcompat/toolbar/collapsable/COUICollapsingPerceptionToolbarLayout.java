/*
 * A collapsing toolbar layout that, while attached inside an AppBarLayout, turns the bar's
 * vertical offset changes into scroll reports. Each report carries the offset, the total scroll
 * range and a coarse state, and goes to one optional listener. The offset listener is added on
 * attach and removed on detach. The scroll-state listener is read on every callback, so it can be
 * set or replaced at any time.
 */
package com.garberex.appcompat.toolbar.collapsable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.COUICollapsingToolbarLayout;

public class COUICollapsingPerceptionToolbarLayout extends COUICollapsingToolbarLayout {

    /**
     * Keeps the exact instance registered on attach so detach removes that same listener; a new
     * one is created on each attach.
     */
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;

    private OnToolbarLayoutScrollStateListener onToolbarLayoutScrollStateListener;

    public COUICollapsingPerceptionToolbarLayout(@NonNull Context context) {
        super(context);
    }


    /**
     * 在CollapsingToolbarLayout绑定到窗口时，添加{@link AppBarLayout.OnOffsetChangedListener}监听。
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof AppBarLayout) {
            // With a total range of 300, an offset of 0 gives 0, -120 gives 2 and -300 gives 1.
            // Math.abs is used because the offset goes negative as the bar collapses.
            onOffsetChangedListener = (appBarLayout, verticalOffset) -> {
                // 0: offset is zero, 1: scrolled the full range, 2: in between
                int scrollState = verticalOffset == 0 ? 0 :
                        (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() ? 1 : 2);
                // With no listener set, offset changes are dropped without error.
                if (onToolbarLayoutScrollStateListener != null) {
                    onToolbarLayoutScrollStateListener.onScrollData(verticalOffset,
                            appBarLayout.getTotalScrollRange(), scrollState);
                }
            };
            ((AppBarLayout) getParent()).addOnOffsetChangedListener(onOffsetChangedListener);
        }
    }

    /**
     * 在CollapsingToolbarLayout从窗口分离时，移除{@link AppBarLayout.OnOffsetChangedListener}监听。
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the attach check, so only a parent that is an AppBarLayout is asked to remove
        // the listener.
        if (getParent() instanceof AppBarLayout) {
            ((AppBarLayout) getParent()).removeOnOffsetChangedListener(onOffsetChangedListener);
        }
    }

    public COUICollapsingPerceptionToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICollapsingPerceptionToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 滑动监听
     *
     * @param listener 监听
     * @see AppBarLayout#getTotalScrollRange()
     */
    public void setOnToolbarLayoutScrollStateListener(OnToolbarLayoutScrollStateListener listener) {
        // Takes effect on the next offset change; passing null stops reporting without
        // unregistering from the AppBarLayout.
        this.onToolbarLayoutScrollStateListener = listener;
    }
}
