package vibration;

import android.os.VibrationEffect;

/**
 * Stand-in for the device maker's vibration settings (a system API a plain Android device lacks).
 * The type is one of Android's predefined vibration effects; the default is a click.
 */
public final class VibrationConfig {
    public static final int DEFAULT = VibrationEffect.EFFECT_CLICK;

    private final int type;

    private VibrationConfig(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        private int type = DEFAULT;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public VibrationConfig build() {
            return new VibrationConfig(type);
        }
    }
}
