package app.settings;

/**
 * Told by a keypad grid when its pose moves the history list.
 */
public interface CalculatorCallbacks {
    void onLayoutChanged(float translationY);
}
