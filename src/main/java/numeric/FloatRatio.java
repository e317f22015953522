package numeric;

/**
 * The scale of a keypad key from its height and width scales: the smaller one, so that a key
 * keeps its shape and fits both ways.
 */
public final class FloatRatio {
    private FloatRatio() {
    }

    public static float ratioOf(float heightScale, float widthScale) {
        return Math.min(heightScale, widthScale);
    }
}
