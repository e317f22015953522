// Stand-in for the vendor UI library (com.garberex.appcompat): a tab of COUITabLayout.
package com.garberex.appcompat.tablayout;

import com.google.android.material.tabs.TabLayout;

public class COUITab extends TabLayout.Tab {
}
