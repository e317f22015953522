/*
 * Preference row that shows the app icon, a title and a version line. The constructor reads title,
 * icon and subtitle from the AppInfoPreference styled attributes. On each bind, onBindViewHolder
 * looks up the row's three views, stores them in fields and then calls the update methods, and
 * each of those writes only into a view that was found. The icon and version text come from the
 * installed app through WindowUtils, not from the attributes.
 */
package com.android.calculator2.ui.prefrence;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oneplus.calculator.R;

import app.util.WindowUtils;

public final class AppInfoPreference extends COUIPreference {
    public String title;
    public Drawable icon;
    public String subtitle;
    public ImageView iconView;
    public TextView titleView;
    public TextView versionView;

    public AppInfoPreference(Context context) {
        this(context, null);
    }

    public AppInfoPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppInfoPreference(Context context, AttributeSet attributeSet, int n) {
        this(context, attributeSet, n, 0);
    }

    /**
     * The indices 0, 1 and 2 are positions in the AppInfoPreference styleable array. When no typed
     * array is obtained, the null checks leave all three fields null.
     */
    public AppInfoPreference(Context context, AttributeSet attributeSet, int n, int n2) {
        super(context, attributeSet, n, n2);
        TypedArray typedArray = null;
        if (context != null) {
            typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.AppInfoPreference, 0, 0);
        }
        this.title = typedArray != null ? typedArray.getString(1) : null;
        this.icon = typedArray != null ? typedArray.getDrawable(0) : null;
        this.subtitle = typedArray != null ? typedArray.getString(2) : null;
        if (typedArray != null) {
            // Recycling must come after the last read, because a recycled TypedArray may not be
            // read again.
            typedArray.recycle();
        }
    }

    /**
     * Does nothing until onBindViewHolder has stored titleView, so calling it before the first
     * bind has no effect.
     */
    public final void updateTitle() {
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public final void updateIcon() {
        ImageView iconView = this.iconView;
        if (iconView != null) {
            iconView.setImageBitmap(
                WindowUtils.getAppIconBitmap(this.getContext()));
        }
    }

    /**
     * The text is the localized version label, then ": ", then the version name WindowUtils
     * reports.
     */
    public final void updateVersion() {
        TextView textView = this.versionView;
        if (textView != null) {
            textView.setText(
                this.getContext().getString(R.string.calculator_version)
                    + ": "
                    + WindowUtils.getAppVersionName(this.getContext()));
        }
    }

    /**
     * Views are looked up on every bind, so the fields always point at the row that is currently
     * bound. A missing id, or a view of the wrong type, leaves that field null, and its update
     * method then skips it.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = null;
        View view2 = holder != null ? holder.findViewById(R.id.calculator_icon) : null;
        ImageView imageView = view2 instanceof ImageView ? (ImageView) view2 : null;
        this.iconView = imageView;
        View view3 = holder != null ? holder.findViewById(R.id.calculator_text) : null;
        TextView textView = view3 instanceof TextView ? (TextView) view3 : null;
        this.titleView = textView;
        View view4 = holder != null ? holder.findViewById(R.id.app_version) : null;
        if (view4 instanceof TextView) {
            view = view4;
        }
        this.versionView = (TextView) view;
        // The updates run only after all three fields are assigned, because each one reads its own
        // field.
        this.updateTitle();
        this.updateVersion();
        this.updateIcon();
    }
}
