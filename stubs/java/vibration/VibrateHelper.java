package vibration;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Stand-in for the device maker's vibration helper (a system API a plain Android device lacks).
 * It plays the configured predefined effect on Android's vibrator, when the device has one.
 */
public final class VibrateHelper {
    private final Vibrator vibrator;

    public VibrateHelper(Context context) {
        vibrator = context.getSystemService(Vibrator.class);
    }

    public void vibrate(VibrationConfig config) {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(config.getType()));
        }
    }
}
