// Stand-in for the vendor UI library (com.garberex.appcompat): a titled input field. Subclasses
// choose the edit text by overriding instanceCOUIEditText.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIInputView extends LinearLayout {
    private final TextView titleView;
    private final COUIEditText editText;

    public COUIInputView(Context context) {
        this(context, null);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        addView(titleView);
        editText = instanceCOUIEditText(context, attrs);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the edit text this view shows; called once, from the constructor. */
    protected COUIEditText instanceCOUIEditText(Context context, AttributeSet attrs) {
        return new COUIEditText(context);
    }

    public COUIEditText getEditText() {
        return editText;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
}
