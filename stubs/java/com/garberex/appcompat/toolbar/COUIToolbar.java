// Stand-in for the vendor UI library (com.garberex.appcompat): the AndroidX toolbar, with the
// option of a horizontally centred title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsTitleCenterStyle(boolean center) {
        if (titleCenterStyle != center) {
            titleCenterStyle = center;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenterStyle || TextUtils.isEmpty(getTitle())) {
            return;
        }
        // The title is the child text view that shows getTitle(); it is moved to the middle.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child.getVisibility() != GONE
                    && TextUtils.equals(((TextView) child).getText(), getTitle())) {
                child.offsetLeftAndRight((getWidth() - child.getWidth()) / 2 - child.getLeft());
                break;
            }
        }
    }
}
