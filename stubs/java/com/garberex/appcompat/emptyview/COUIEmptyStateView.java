// Stand-in for the vendor UI library (com.garberex.appcompat): an empty-state panel with a title
// and one button (attributes couiEmptyTitle and couiEmptyButtonText).
package com.garberex.appcompat.emptyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.R;
import com.google.android.material.button.MaterialButton;

public class COUIEmptyStateView extends LinearLayout {
    private final Button button;

    public COUIEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.COUIEmptyStateView);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(array.getText(R.styleable.COUIEmptyStateView_couiEmptyTitle));
        addView(title);
        button = new MaterialButton(context);
        CharSequence buttonText = array.getText(R.styleable.COUIEmptyStateView_couiEmptyButtonText);
        button.setText(buttonText);
        button.setVisibility(buttonText == null ? GONE : VISIBLE);
        addView(button);
        array.recycle();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
