package feature;

import android.content.Context;

/**
 * Stand-in for the device maker's feature checker (a system API a plain Android device lacks).
 * A feature is one that the device declares to the package manager; a plain device declares none
 * of the maker's feature names.
 */
public final class FeatureChecker {
    private final Context context;

    private FeatureChecker(Context context) {
        this.context = context;
    }

    public static FeatureChecker getInstance(Context context) {
        return new FeatureChecker(context);
    }

    public boolean hasFeature(String name) {
        return context.getPackageManager().hasSystemFeature(name);
    }
}
