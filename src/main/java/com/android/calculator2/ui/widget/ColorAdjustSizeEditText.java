/*
 * EditText that computes a maximum font size once in its constructor, then shrinks the text on
 * each size or text change until it fits. The maximum depends on window size, layout type, font
 * scale and device kind. In single-line mode it draws the text itself with the shared paint,
 * centred vertically. In multi-line mode (moreLine) it lets the base class draw, formats text with
 * BaseConvertUtils using basePosition, and refuses a focus request that follows a long drag.
 * moreLine must be set before the text, because setText checks the flag when it is called.
 */
package com.android.calculator2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.android.calculator2.activity.ExchangeRateActivity;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oneplus.calculator.R;

import app.util.BaseConvertUtils;
import app.util.DensityUtils;
import app.util.FeatureFlags;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.WindowUtils;

@SuppressLint("AppCompatCustomView")
public class ColorAdjustSizeEditText extends EditText {
    public Context context;
    /**
     * This is the view's own Paint from getPaint, so size and colour changes made here also affect
     * the base class drawing.
     */
    public volatile Paint paint;
    public int maxTextSize = 0;
    public Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public boolean moreLine = false;
    /**
     * Passed to BaseConvertUtils.formatResult. A value of 0 is read as 10 by getBasePosition.
     */
    public int basePosition = 10;
    public float downY = 0;
    public float downX = 0;
    /**
     * Set by a long multi-line drag. The next requestFocus is refused and clears it, and clicks
     * and long clicks also clear it.
     */
    public boolean touchMoved = false;

    public ColorAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = getPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(typeface);
        // Element 1 of the window size is the value measured in dp by the thresholds below. On
        // layout type 6 the cutout height is subtracted from it first.
        int[] mainWinSize = LayoutUtils.getWindowSize(this.context, false);
        int size = mainWinSize[1];
        int windowLayoutType = WindowUtils.getWindowLayoutType(this.context);
        if (windowLayoutType == 6) {
            size -= WindowUtils.getCutoutHeight();
        }
        // Marks short windows: under 460 dp, or under 490 dp on the exchange-rate screen. These
        // fall to the last branch.
        boolean condition = DensityUtils.pxToDp(this.context, size) < 460;
        if (context instanceof ExchangeRateActivity) {
            condition = DensityUtils.pxToDp(this.context, size) < 490;
        }
        float fontSizeScale = context.getResources().getConfiguration().fontScale;
        boolean isMultiWindow = FeatureFlags.shouldApplyZoomDensity(this.context);
        int cardStyle = FeatureFlags.getAspectType(this.context);
        // Zoomed windows, except aspect type 3, take a base size from a step table; for example,
        // 530 dp selects 28dp. Font scale may then enlarge it up to 1.15 times.
        if (isMultiWindow && cardStyle != 3) {
            int width = DensityUtils.pxToDp(this.context, size);
            int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_24dp);
            double maxWidth = width;
            if (maxWidth > 570) {
                width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_34dp);
            } else if (maxWidth > 544) {
                width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_32dp);
            } else if (maxWidth > 520) {
                width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_28dp);
            } else {
                width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_24dp);
            }
            maxTextSize = scaleSize(fontSizeScale, width2, 1.15f);
        } else if (!LayoutUtils.isCompactSize(this.context, mainWinSize)
                && !condition) {
            // With zoom density, the card ratios decide the size. ddp[0] multiplies the font
            // scale, and ddp[1] picks 18dp below 520 or the unit-name size above 700. Any other
            // case falls through to the TD18 default.
            if (WindowUtils.shouldApplyZoomDensity(context)) {
                double[] ddp = WindowUtils.getCardSizeRatios(context);
                if (ddp.length == 3 && ddp[1] < 520) {
                    int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_18dp);
                    maxTextSize = scaleSize((float) (fontSizeScale * ddp[0]), width2, 1.35f);
                    // Each return skips the TD18 default that ends this branch.
                    return;
                } else if (ddp[1] > 700) {
                    int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.unit_name_text_size);
                    maxTextSize = scaleSize((float) (fontSizeScale * ddp[0]), width2, 1.35f);
                    return;
                }
            } else if (WindowUtils.isTablet(context) && windowLayoutType == 0
                    && !WindowUtils.isLandscapeRotation(context)) {
                // A portrait tablet in layout type 0 uses 36dp.
                int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_36dp);
                maxTextSize = scaleSize(fontSizeScale, width2, 1.15f);
                return;
            }
            int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.TD18);
            maxTextSize = scaleSize(fontSizeScale, width2, 1.35f);

        } else {
            // Compact or short windows use the currency-name size. On small screen heights the cap
            // of 1.0 stops any growth from font scale.
            int width2 = this.context.getResources().getDimensionPixelSize(R.dimen.multi_currency_name_src_display);
            if (WindowUtils.isScreenHeightSmall(context)) {
                maxTextSize = scaleSize(fontSizeScale, width2, 1.0f);
            } else {
                maxTextSize = scaleSize(fontSizeScale, width2, 1.35f);
            }
        }
    }

    /**
     * Starts from the size COUIChangeTextUtil suggests for maxTextSize, at scale 1.0 and level 2.
     * It then lowers the size by 4 px per step while the text is wider than the content area or
     * its baseline lies below the view height. It returns early without a context, or while the
     * content width is still 0 before layout.
     */
    public void autoSize(Context context) {
        if (context == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        if (contentWidth == 0) {
            return;
        }
        String text = getText().toString();
        int fontSize = (int) COUIChangeTextUtil.getSuitableFontSize(maxTextSize, 1.0f, 2);
        paint.setTextSize(fontSize);
        int len = (int) paint.measureText(text);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // Baseline that centres the line vertically: half of line height plus view height, minus
        // descent.
        float y = (textHeight + getMeasuredHeight()) / 2 - paint.descent();

        boolean flag = true;

        // Shrink the font step by step until the text fits; in multi-line mode stop at half the maximum size
        while ((len > contentWidth || y > getMeasuredHeight()) && flag) {
            // Example: with a start of 60 and maxTextSize 60 in multi-line mode, the size steps
            // 56, 52 and onward, and the loop stops after 28, the first value at or below 30. In
            // single-line mode only a fit ends the loop.
            fontSize -= 4;
            if (isMoreLine()) {
                if (fontSize <= (maxTextSize / 2)) {
                    flag = false;
                }
            }
            paint.setTextSize(fontSize);
            len = (int) paint.measureText(text);

            // Each step recomputes the baseline from ascent and descent, whereas the first
            // estimate used top and bottom.
            y = (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
        }
        // Only multi-line mode applies the result as the view's text size, converted from px to
        // dp. In single-line mode the size stays on the paint that onDraw uses.
        if (isMoreLine()) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.pxToDp(this.context, fontSize));
        }
    }

    /**
     * Caps the scale at maxScale and only ever enlarges, truncating the result to int. For
     * example, scale 2.0 with size 20 and cap 1.35 gives 27, while any scale at or below 1 returns
     * the size unchanged.
     */
    public final int scaleSize(float scale, int size, float maxScale) {
        scale = Math.min(scale, maxScale);
        if (scale > 1) {
            return (int) (size * scale);
        }
        return size;
    }

    public boolean isMoreLine() {
        return moreLine;
    }

    public int getBasePosition() {
        return basePosition == 0 ? 10 : basePosition;
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = getText().toString();
        if (isMoreLine()) {
            super.onDraw(canvas);
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float y = (textHeight + getMeasuredHeight()) / 2 - paint.descent();
        canvas.drawText(text, getScrollX(), y, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits the text to the new dimensions.
        autoSize(this.context);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        autoSize(this.context);
        // Moves the cursor to the end after every change.
        setSelection(text.length());
    }

    /**
     * In multi-line mode, records where the touch went down. On release it flags a move longer
     * than 100 px that lasted past the tap timeout. The event is always passed on to the base
     * class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMoreLine()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float disY = Math.abs(event.getY() - downY);
                    float disX = Math.abs(event.getX() - downX);
                    float distance = (float) Math.sqrt(disX * disX + disY * disY);
                    if (distance > 100.0f && event.getEventTime() - event.getDownTime() > ViewConfiguration.getTapTimeout()) {
                        touchMoved = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        touchMoved = false;
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        touchMoved = false;
        return super.performLongClick();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refuses only one focus request after such a drag, then clears the flag.
        if (touchMoved && isMoreLine()) {
            touchMoved = false;
            return false;
        } else {
            return super.requestFocus(direction, previouslyFocusedRect);
        }
    }

    public void setBasePosition(int basePosition) {
        this.basePosition = basePosition;
    }

    public void setMoreLine(boolean moreLine) {
        this.moreLine = moreLine;
    }

    /**
     * In multi-line mode the text is reformatted using the base position before it is stored, so
     * getText then differs from the argument.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (isMoreLine()) {
            String formatted = BaseConvertUtils.formatResult(text.toString(), getBasePosition());
            LogUtils.debug("ColorAdjustSizeEditText", " content=" + formatted + "position =" + basePosition);
            super.setText(formatted, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Keeps the shared paint's colour in step, since the single-line onDraw uses that paint
     * directly.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        paint.setColor(color);
    }

    public void setTextWithTypeFace(CharSequence text) {
        super.setText(text);
    }
}
