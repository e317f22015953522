package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The keypad's button. K is its text size in pixels and J sets it. A button can carry an
 * association view, the icon drawn over it, which is pressed together with it. A key gives
 * feedback when it is released, unless that is turned off or the press arrived by a finger sliding
 * onto it (moveDown).
 */
public class COUIButton extends AppCompatButton {
    public float K;
    public boolean keyUpFeedback = true;
    public boolean moveDown = false;
    public View associationView;
    public float originScaleX = 1.0F;
    public float originScaleY = 1.0F;

    public COUIButton(Context context) {
        this(context, null);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        K = getTextSize();
    }

    /**
     * Sets the text size to size pixels for the given font-size level; apply=false only records
     * it.
     */
    public void J(int level, float size, boolean apply) {
        K = size;
        if (apply) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setKeyUpFeedback(boolean feedback) {
        keyUpFeedback = feedback;
    }

    public void setMoveDown(boolean moveDown) {
        this.moveDown = moveDown;
    }

    public void setAssociationView(View view) {
        associationView = view;
    }

    /**
     * The scale a grid gave this key.
     */
    public void setOriginViewScale(float scaleX, float scaleY) {
        originScaleX = scaleX;
        originScaleY = scaleY;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (associationView != null) {
            associationView.setPressed(pressed);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && keyUpFeedback && !moveDown) {
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_RELEASE);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            moveDown = false;
        }
        return handled;
    }
}
