// Stand-in for the vendor UI library (com.garberex.appcompat): a preference holding an input field
// in its row. Its edit text exists from construction on; typed text goes to the change listener
// and is persisted.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.edittext.COUIInputView;

public class COUIInputPreference extends Preference {
    private final COUIInputView inputView;
    private boolean notifying;

    public COUIInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.coui_preference_input);
        inputView = new COUIInputView(context);
        inputView.setTitle(getTitle());
        inputView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (notifying) {
                    return;
                }
                notifying = true;
                String text = s.toString();
                if (callChangeListener(text)) {
                    persistString(text);
                }
                notifying = false;
            }
        });
    }

    public COUIInputView getInputView() {
        return inputView;
    }

    public COUIEditText getEditText() {
        return inputView.getEditText();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        String text = getPersistedString((String) defaultValue);
        if (text != null) {
            notifying = true;
            getEditText().setText(text);
            notifying = false;
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup container = (ViewGroup) holder.findViewById(R.id.coui_preference_input_container);
        if (inputView.getParent() != container) {
            if (inputView.getParent() != null) {
                ((ViewGroup) inputView.getParent()).removeView(inputView);
            }
            container.removeAllViews();
            container.addView(inputView);
        }
    }
}
