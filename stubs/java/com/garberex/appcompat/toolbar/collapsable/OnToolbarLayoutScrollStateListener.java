// Stand-in for the vendor UI library (com.garberex.appcompat): told how far a collapsing toolbar
// layout has scrolled (state 0 expanded, 1 collapsed, 2 in between).
package com.garberex.appcompat.toolbar.collapsable;

public interface OnToolbarLayoutScrollStateListener {
    void onScrollData(int offset, int totalScrollRange, int state);
}
