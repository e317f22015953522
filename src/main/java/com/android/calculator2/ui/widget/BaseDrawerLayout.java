package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer layout that holds the keypad grid as its content and the history panel as its drawer.
 * The grid follows the drawer's slide, so it can take its history pose.
 */
public class BaseDrawerLayout extends DrawerLayout {
    public CalculatorGrid calculatorGrid;

    /**
     * A drawer listener whose methods all do nothing, to be overridden as needed.
     */
    public static class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    }

    public static class DrawerLayoutParams extends DrawerLayout.LayoutParams {
        public DrawerLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DrawerLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public BaseDrawerLayout(Context context) {
        this(context, null);
    }

    public BaseDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (calculatorGrid != null) {
                    calculatorGrid.onSlide(slideOffset);
                }
            }
        });
    }

    public void setCalculatorGrid(CalculatorGrid grid) {
        calculatorGrid = grid;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DrawerLayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new DrawerLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new DrawerLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof DrawerLayoutParams;
    }
}
