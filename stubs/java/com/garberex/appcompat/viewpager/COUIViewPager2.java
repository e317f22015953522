// Stand-in for the vendor UI library (com.garberex.appcompat): a pager view around AndroidX
// ViewPager2 (which cannot be subclassed).
package com.garberex.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.R;
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter;

public class COUIViewPager2 extends FrameLayout {
    private final ViewPager2 viewPager;
    private RecyclerView.Adapter<?> adapter;

    public COUIViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        viewPager.setId(R.id.coui_view_pager_inner);
        // getChildAt(0) is the ViewPager2, not the list inside it as in a real ViewPager2, so the
        // pager starts with the list's default (on) and onLayout hands any change on to the list.
        viewPager.setNestedScrollingEnabled(true);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter instanceof COUIFragmentStateAdapter
                ? ((COUIFragmentStateAdapter) adapter).getDelegate() : adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public int getOffscreenPageLimit() {
        return viewPager.getOffscreenPageLimit();
    }

    public void setUserInputEnabled(boolean enabled) {
        viewPager.setUserInputEnabled(enabled);
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View list = viewPager.getChildAt(0);
        if (list.isNestedScrollingEnabled() != viewPager.isNestedScrollingEnabled()) {
            list.setNestedScrollingEnabled(viewPager.isNestedScrollingEnabled());
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
