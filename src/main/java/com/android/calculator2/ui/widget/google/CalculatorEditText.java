/*
 * Tracks where each touch starts and whether the text has scrolled since the last claimed drag, so
 * that a mostly horizontal move after a scroll asks the parent not to intercept the gesture. The
 * flag is cleared after one such request, so each later request needs a fresh scroll first.
 */
package com.android.calculator2.ui.widget.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class CalculatorEditText extends EditText {

  /**
   * Recorded on ACTION_DOWN and used as the origin for the ACTION_MOVE deltas.
   */
  public float touchDownX;
  public float touchDownY;
  /**
   * Set by any scroll change and cleared once a move claims the gesture.
   */
  public boolean scrolled = false;

  public CalculatorEditText(Context context) {
    super(context, null);
  }

  public CalculatorEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalculatorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onScrollChanged(int horiz, int vertic, int oldHoriz, int oldVertic) {
    super.onScrollChanged(horiz, vertic, oldHoriz, oldVertic);
    scrolled = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The superclass handles the event first, and its result is returned unchanged, so this
    // tracking never changes whether the event is consumed.
    boolean result = super.onTouchEvent(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getX();
        touchDownY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        float moveX = event.getX();
        float moveY = event.getY();
        float deltaX = Math.abs(moveX - touchDownX);
        float deltaY = Math.abs(moveY - touchDownY);
        // A mostly horizontal drag after scrolling keeps the parent from taking the gesture.
        if (deltaX > deltaY && scrolled) {
          getParent().requestDisallowInterceptTouchEvent(true);
          scrolled = false;
        }
        break;
    }
    return result;
  }
}
