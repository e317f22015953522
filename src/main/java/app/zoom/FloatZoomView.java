package app.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.oneplus.calculator.R;

/**
 * The floating calculator's full-screen overlay. While the window's zoom handle is dragged it
 * outlines the window's new bounds, given in this view's own coordinates as {left, top, right,
 * bottom}; stopZoom takes the outline away.
 */
public class FloatZoomView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public FloatZoomView(Context context) {
        super(context);
        fillPaint.setColor(context.getColor(R.color.float_zoom_fill));
        strokePaint.setColor(context.getColor(R.color.float_zoom_stroke));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimens_2dp));
        radius = getResources().getDimension(R.dimen.dimens_24dp);
    }

    public void setRectF(float[] bounds) {
        rect.set(bounds[0], bounds[1], bounds[2], bounds[3]);
        invalidate();
    }

    public void stopZoom() {
        rect.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rect.isEmpty()) {
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
    }
}
