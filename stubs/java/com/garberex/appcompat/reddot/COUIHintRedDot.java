// Stand-in for the vendor UI library (com.garberex.appcompat): a red hint dot, either plain or
// holding a short text, that can scale in and out.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

public class COUIHintRedDot extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DOT = 1;
    private static final int MODE_TEXT = 2;
    private static final long SCALE_DURATION = 200L;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pointMode = MODE_NONE;
    private String pointText = "";

    public COUIHintRedDot(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.rgb(0xEB, 0x3B, 0x2F));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPointMode(int mode) {
        pointMode = mode;
        requestLayout();
        invalidate();
    }

    void setPointText(String text) {
        pointText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** Scales the dot in from nothing (show) or out to nothing, after which it is hidden. */
    public void executeScaleAnim(final boolean show) {
        animate().cancel();
        if (show) {
            setVisibility(VISIBLE);
            setScaleX(0f);
            setScaleY(0f);
        }
        animate().scaleX(show ? 1f : 0f).scaleY(show ? 1f : 0f).setDuration(SCALE_DURATION)
                .withEndAction(() -> setVisibility(show ? VISIBLE : GONE)).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        if (pointMode == MODE_DOT) {
            height = width = Math.round(6 * density);
        } else if (pointMode == MODE_TEXT) {
            height = Math.round(16 * density);
            width = Math.max(height, Math.round(textPaint.measureText(pointText) + 8 * density));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointMode == MODE_NONE) {
            return;
        }
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, dotPaint);
        if (pointMode == MODE_TEXT && !TextUtils.isEmpty(pointText)) {
            float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(pointText, getWidth() / 2f, baseline, textPaint);
        }
    }
}
