/*
 * Checks when GestureHandler draws the glow as a finger goes down and up on one 100x80 button at
 * the top-left of a 400x400 FrameLayout. Time passes only when the test advances Robolectric's
 * main looper by hand.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import glow.LayoutGlowEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The glow a keypad shows around the key under the finger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyGlowTest {

    @Test
    public void glowLastsFromPressUntilTheFadeOutEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout grid = new FrameLayout(activity);
        Button key = new Button(activity);
        grid.addView(key, new FrameLayout.LayoutParams(100, 80));
        activity.setContentView(grid);
        // Calling layout directly gives the views real bounds without a measure pass, so a touch
        // point either hits the key or misses it.
        grid.layout(0, 0, 400, 400);
        key.layout(0, 0, 100, 80);
        LayoutGlowEffect effect = new LayoutGlowEffect();
        GestureHandler handler = new GestureHandler();

        long now = SystemClock.uptimeMillis();
        // (300, 300) lies outside the key's 0–100 by 0–80 bounds, so no glow starts.
        MotionEvent miss = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 300f, 0);
        handler.handleTouchEvent(miss, grid, activity, effect, 12);
        assertFalse(handler.isDrawing());

        // (50, 40) is the centre of the key.
        handler.handleTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 40f, 0),
                grid, activity, effect, 12);
        assertTrue(handler.isDrawing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A press that is still held keeps drawing after a full second.
        assertTrue(handler.isDrawing());

        handler.handleTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50f, 40f, 0),
                grid, activity, effect, 12);
        // Lifting the finger does not stop drawing at once. It stops only when the fade-out ends,
        // which happens within the next second.
        assertTrue(handler.isDrawing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(handler.isDrawing());
    }
}
