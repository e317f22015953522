// Stand-in for the vendor UI library (com.garberex.appcompat): a seek bar that reports to the
// library's own listener interface.
package com.garberex.appcompat.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class COUISeekBar extends AppCompatSeekBar {

    /**
     * The library's listener, which receives the COUISeekBar. It is also a SeekBar listener, so the
     * seek bar calls it directly, and setOnSeekBarChangeListener(null) names this overload.
     */
    public interface OnSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
        void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(COUISeekBar seekBar);

        void onStopTrackingTouch(COUISeekBar seekBar);

        @Override
        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onProgressChanged((COUISeekBar) seekBar, progress, fromUser);
        }

        @Override
        default void onStartTrackingTouch(SeekBar seekBar) {
            onStartTrackingTouch((COUISeekBar) seekBar);
        }

        @Override
        default void onStopTrackingTouch(SeekBar seekBar) {
            onStopTrackingTouch((COUISeekBar) seekBar);
        }
    }

    public COUISeekBar(Context context) {
        super(context);
    }

    public COUISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
    }
}
