package app.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame in which the easter egg's circle grows; it clips the circle to its bounds.
 */
public class EggScaleLayout extends FrameLayout {
    public EggScaleLayout(Context context) {
        super(context);
        setClipChildren(true);
    }
}
