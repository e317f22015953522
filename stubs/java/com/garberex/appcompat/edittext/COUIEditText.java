// Stand-in for the vendor UI library (com.garberex.appcompat): an edit text with the library's box
// backgrounds and an optional delete icon that clears the text.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.garberex.appcompat.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIEditText extends AppCompatEditText {
    private static final int MODE_BACKGROUND_NONE = 0;
    private static final int MODE_BACKGROUND_LINE = 1;
    private static final int MODE_BACKGROUND_OUTLINE = 2;
    private static final int MODE_BACKGROUND_FILL = 3;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int boxBackgroundMode = -1;
    private boolean showDeleteIcon;
    private Drawable deleteIcon;

    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 no background, 1 an underline, 2 a rounded outline, 3 a rounded filled box. The line and
     * outline take the primary colour while the field has focus.
     */
    public void setBoxBackgroundMode(int mode) {
        if (boxBackgroundMode != mode) {
            boxBackgroundMode = mode;
            setBackground(null);
            invalidate();
        }
    }

    /** A delete icon at the end while the field has focus and text; a tap on it clears the text. */
    public void setShowDeleteIcon(boolean show) {
        showDeleteIcon = show;
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        boolean visible = showDeleteIcon && isFocused() && isEnabled() && length() > 0;
        if (visible && deleteIcon == null) {
            deleteIcon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = visible ? deleteIcon : null;
        if (drawables[2] != end) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateDeleteIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && end == deleteIcon && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            if (rtl ? x < getTotalPaddingStart() : x > getWidth() - getTotalPaddingEnd()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (boxBackgroundMode > MODE_BACKGROUND_NONE && boxBackgroundMode <= MODE_BACKGROUND_FILL) {
            float stroke = getResources().getDisplayMetrics().density;
            float radius = 8 * stroke;
            float left = getScrollX();
            float top = getScrollY();
            float right = left + getWidth();
            float bottom = top + getHeight();
            int color = isFocused()
                    ? COUIContextUtil.getAttrColor(getContext(), R.attr.couiColorPrimary, getCurrentHintTextColor())
                    : getCurrentHintTextColor();
            boxPaint.setColor(color);
            if (boxBackgroundMode == MODE_BACKGROUND_LINE) {
                boxPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, bottom - stroke, right, bottom, boxPaint);
            } else if (boxBackgroundMode == MODE_BACKGROUND_OUTLINE) {
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setStrokeWidth(stroke);
                canvas.drawRoundRect(left + stroke / 2, top + stroke / 2, right - stroke / 2,
                        bottom - stroke / 2, radius, radius, boxPaint);
            } else {
                boxPaint.setStyle(Paint.Style.FILL);
                boxPaint.setAlpha(0x1f);
                canvas.drawRoundRect(left, top, right, bottom, radius, radius, boxPaint);
            }
        }
        super.onDraw(canvas);
    }
}
