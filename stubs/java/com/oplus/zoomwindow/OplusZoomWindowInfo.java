package com.oplus.zoomwindow;

/**
 * Stand-in for the device maker's zoom-window state (a system API a plain Android device lacks).
 * A new one describes no zoom window: type 0 and no package.
 */
public class OplusZoomWindowInfo {
    public int windowType;
    public String zoomPkg;
}
