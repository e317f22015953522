// Stand-in for the vendor UI library (com.garberex.appcompat): Material's TabLayoutMediator for a
// COUITabLayout and a COUIViewPager2: one tab a page, kept in step both ways.
package com.garberex.appcompat.tablayout;

import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.google.android.material.tabs.TabLayoutMediator;

public class COUITabLayoutMediator {

    public interface TabConfigurationStrategy {
        void onConfigureTab(COUITab tab, int position);
    }

    private final TabLayoutMediator mediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager,
            final TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager.getViewPager(),
                (tab, position) -> strategy.onConfigureTab((COUITab) tab, position));
    }

    public void attach() {
        mediator.attach();
    }
}
