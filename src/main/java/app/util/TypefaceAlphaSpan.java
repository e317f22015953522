/*
 * A TypefaceSpan that, on both draw and measure passes, can swap the typeface and text size, and
 * always sets the paint alpha from a 0-to-1 fraction.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class TypefaceAlphaSpan extends TypefaceSpan {
    public final Typeface typeface;
    public final float textSize;
    public final float alpha;

    public TypefaceAlphaSpan(String family, float alpha) {
        this(family, null, -1, alpha);
    }

    public TypefaceAlphaSpan(String family, Typeface typeface, float textSize, float alpha) {
        super(family);
        this.typeface = typeface;
        this.textSize = textSize;
        this.alpha = alpha;
    }

    public final void applyStyle(Paint paint, Typeface typeface, float textSize, float alpha) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        // A textSize of -1 keeps the paint's own size. The two-argument constructor passes -1 and
        // a null typeface, so only the family and alpha take effect.
        if (textSize != -1) {
            paint.setTextSize(textSize);
        }

        // Scales the fraction to the 0–255 range with truncation, so 0.5 gives 127.
        paint.setAlpha((int) (alpha * 255));
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        super.updateDrawState(drawState);
        applyStyle(drawState, typeface, textSize, alpha);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        applyStyle(paint, typeface, textSize, alpha);
    }
}
