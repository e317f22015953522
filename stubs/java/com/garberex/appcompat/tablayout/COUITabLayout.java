// Stand-in for the vendor UI library (com.garberex.appcompat): Material's tab layout, whose tabs
// are COUITabs and whose listeners receive them.
package com.garberex.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class COUITabLayout extends TabLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(COUITab tab);

        void onTabUnselected(COUITab tab);

        void onTabReselected(COUITab tab);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Tab createTabFromPool() {
        return new COUITab();
    }

    public void addOnTabSelectedListener(final OnTabSelectedListener listener) {
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onTabSelected((COUITab) tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                listener.onTabUnselected((COUITab) tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
                listener.onTabReselected((COUITab) tab);
            }
        });
    }
}
