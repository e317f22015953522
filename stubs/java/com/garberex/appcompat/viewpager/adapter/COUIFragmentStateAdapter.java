// Stand-in for the vendor UI library (com.garberex.appcompat): a fragment pager adapter with its
// own FragmentViewHolder type. The pages are kept by an AndroidX FragmentStateAdapter that this
// class drives; COUIViewPager2 gives that adapter to its ViewPager2, and it calls back here for the
// pages, their ids and each bind.
package com.garberex.appcompat.viewpager.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public abstract class COUIFragmentStateAdapter
        extends RecyclerView.Adapter<COUIFragmentStateAdapter.FragmentViewHolder> {

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        final androidx.viewpager2.adapter.FragmentViewHolder holder;

        FragmentViewHolder(androidx.viewpager2.adapter.FragmentViewHolder holder) {
            super(holder.itemView);
            this.holder = holder;
        }
    }

    private final FragmentManager fragmentManager;
    private final FragmentStateAdapter pages;

    public COUIFragmentStateAdapter(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        pages = new FragmentStateAdapter(activity) {
            @Override
            public Fragment createFragment(int position) {
                return COUIFragmentStateAdapter.this.createFragment(position);
            }

            @Override
            public int getItemCount() {
                return COUIFragmentStateAdapter.this.getItemCount();
            }

            @Override
            public long getItemId(int position) {
                return COUIFragmentStateAdapter.this.getItemId(position);
            }

            @Override
            public boolean containsItem(long itemId) {
                return COUIFragmentStateAdapter.this.containsItem(itemId);
            }

            @Override
            public void onBindViewHolder(androidx.viewpager2.adapter.FragmentViewHolder holder,
                    int position, List<Object> payloads) {
                COUIFragmentStateAdapter.this.onBindViewHolder(new FragmentViewHolder(holder), position, payloads);
            }
        };
    }

    /** The AndroidX adapter that the pager shows. */
    public FragmentStateAdapter getDelegate() {
        return pages;
    }

    public abstract Fragment createFragment(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    /** The page's fragment once the pager has added it, else null. */
    public Fragment getFragmentWithPosition(int position) {
        // FragmentStateAdapter adds each page under the tag "f" and its item id.
        return fragmentManager.findFragmentByTag("f" + getItemId(position));
    }

    @Override
    public FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FragmentViewHolder(pages.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position) {
        pages.onBindViewHolder(holder.holder, position);
    }

    /** Takes the holder's page out of the pager's fragment manager. */
    @Override
    public void onViewRecycled(FragmentViewHolder holder) {
        pages.onViewRecycled(holder.holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        pages.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        pages.unregisterAdapterDataObserver(observer);
    }
}
