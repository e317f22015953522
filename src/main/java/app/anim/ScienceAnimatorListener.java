package app.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * Listens to the science panel's open or close animation. onProgress hears every frame with the
 * panel's pose: 0 is the open science panel and 1 the normal keypad.
 */
public class ScienceAnimatorListener extends AnimatorListenerAdapter {
    public void onProgress(float fraction) {
    }
}
