/*
 * A Fragment that shows a tab layout above a view pager, both configured from one TableItemData.
 * onCreateView inflates the layout. onViewCreated then takes the data given through setItemData,
 * or restores it from saved state, installs a COUIMultiTabAdapter and applies padding and tab
 * styling. It also builds a mediator whose callback sets up each tab's label, background, bold
 * flag and red dot. onSaveInstanceState parcels the data under DATA_KEY so it is available again
 * after the fragment is recreated.
 */
package com.garberex.appcompat.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.reddot.COUIHintRedDot;
import com.garberex.appcompat.tablayout.COUITab;
import com.garberex.appcompat.tablayout.COUITabLayout;
import com.garberex.appcompat.tablayout.COUITabLayoutMediator;
import com.garberex.appcompat.viewpager.COUIViewPager2;

import java.util.List;

import com.garberex.appcompat.R;

public class COUITabLayoutFragment extends Fragment {
    /**
     * Bundle key under which itemData is saved in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String DATA_KEY = "data";
    public static final Companion Companion = new Companion();

    /**
     * Stays null until setItemData is called or saved state is restored; while null, onViewCreated
     * sets no adapter or styling and the mediator is not attached.
     */
    private COUIMultiTabAdapter.TableItemData itemData;

    private COUITabLayoutMediator tabLayoutMediator;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        COUIMultiTabAdapter.TableItemData tableItemData = itemData;
        // Nothing is written when there is no data, so a later restore finds nothing under
        // DATA_KEY.
        if (tableItemData != null) {
            outState.putParcelable(DATA_KEY, tableItemData);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        COUIViewPager2 viewPager2 = getView() != null ? (COUIViewPager2) getView().findViewById(R.id.viewpager) : null;
        // Keeps one page on each side of the current page alive.
        viewPager2.setOffscreenPageLimit(1);
        // Data passed through setItemData wins; saved state is used only when nothing was set.
        if (itemData == null) {
            itemData = savedInstanceState != null ? (COUIMultiTabAdapter.TableItemData) savedInstanceState.getParcelable(DATA_KEY) : null;
        }
        if (itemData != null) {
            viewPager2.setAdapter(new COUIMultiTabAdapter(this, itemData));
            view.setPadding(itemData.getLeftPadding(), itemData.getTopPadding(), itemData.getRightPadding(), itemData.getBottomPadding());
            // -1 counts as unset, so the tab text colors are applied only when both the normal and
            // the selected color are set.
            if (itemData.getTextNormalColor() != -1 & itemData.getTextSelectedColor() != -1) {
                ((COUITabLayout) getView().findViewById(R.id.tab_layout)).setTabTextColors(itemData.getTextNormalColor(), itemData.getTextSelectedColor());
            }

            Drawable drawable = itemData.getTabLayoutBackground();
            if (drawable != null) {
                ((COUITabLayout) getView().findViewById(R.id.tab_layout)).setBackground(drawable);
            }
            if (itemData.getSelectedTabIndicatorColor() != -1) {
                ((COUITabLayout) getView().findViewById(R.id.tab_layout)).setSelectedTabIndicatorColor(itemData.getSelectedTabIndicatorColor());
            }

            // A negative size keeps the layout's default, while 0 is applied.
            if (itemData.getTextSize() >= 0) {
                ((COUITabLayout) getView().findViewById(R.id.tab_layout)).setTabTextSize(itemData.getTextSize());
            }
        }
        // The callback runs once for each tab position and reads itemData when it runs, not when
        // the mediator is built.
        COUITabLayoutMediator mediator = new COUITabLayoutMediator((COUITabLayout) (getView() != null ? (COUITabLayout) getView().findViewById(R.id.tab_layout) : null), (COUIViewPager2) (getView() != null ? (COUIViewPager2) getView().findViewById(R.id.viewpager) : null), (tab, position) -> {

            COUIMultiTabAdapter.TabData tab1;
            COUIMultiTabAdapter.TableItemData tableItemData = itemData;
            List<COUIMultiTabAdapter.TabData> tabNames = tableItemData == null ? null : tableItemData.getTabNames();
            if (tabNames != null && (tab1 = tabNames.get(position)) != null) {
                // A positive resource id replaces the label with a custom view and clears the
                // text.
                if (tab1.getResourceId() > 0) {
                    tab.setCustomView(tab1.getResourceId());
                    tab.setText("");
                } else {
                    tab.setText(tab1.getName());
                }
                Drawable drawable = tab1.getTabViewBackground();
                if (drawable != null) {
                    tab.getView().setBackground(drawable);
                }
                Boolean isAuto = itemData == null ? null : itemData.isAutoBold();
                tab.setBold(isAuto);
                // The point count picks the red-dot mode: 0 gives mode 1, a negative count gives
                // mode 0, and a positive count gives mode 2 with that number shown. For example, 5
                // gives mode 2 with the number 5.
                if (tab1.getPointNum() == 0) {
                    COUIHintRedDot redPoint = tab.getRedPoint();
                    if (redPoint != null) {
                        redPoint.setPointMode(1);
                    }
                } else if (tab1.getPointNum() < 0) {
                    COUIHintRedDot redPoint = tab.getRedPoint();
                    if (redPoint != null) {
                        redPoint.setPointMode(0);
                    }
                } else if (tab1.getPointNum() > 0) {
                    COUIHintRedDot redPoint = tab.getRedPoint();
                    if (redPoint != null) {
                        redPoint.setPointMode(2);
                    }
                    COUIHintRedDot numberRedPoint = tab.getRedPoint();
                    if (numberRedPoint != null) {
                        numberRedPoint.setPointNumber(tab1.getPointNum());
                    }
                }
                tab.updateTabView();
            }
        });
        // The mediator is attached only when an adapter was installed above, which happens only
        // when itemData was available.
        if (((COUIViewPager2) (getView() != null ? (COUIViewPager2) getView().findViewById(R.id.viewpager) : null)).getAdapter() != null) {
            mediator.attach();
        }

        // The mediator is stored even when it is not attached, so callers can still reach it
        // through getTabLayoutMediator.
        tabLayoutMediator = mediator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coui_multi_tab_layout_item, container, false);
    }

    public final COUITabLayout getTabLayout() {
        // Returns null before the view is created or after it is destroyed.
        return (COUITabLayout) (getView() == null ? null : getView().findViewById(R.id.tab_layout));
    }

    /**
     * itemData is read only in onViewCreated, so data set after the view exists takes effect only
     * when the view is created again.
     */
    public final void setItemData(COUIMultiTabAdapter.TableItemData item) {
        itemData = item;
    }

    public final COUITabLayoutMediator getTabLayoutMediator() {
        return tabLayoutMediator;
    }

    public final void setTabLayoutMediator(COUITabLayoutMediator tabLayoutMediator) {
        this.tabLayoutMediator = tabLayoutMediator;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public void _$_clearFindViewByIdCache() {
    }
}
