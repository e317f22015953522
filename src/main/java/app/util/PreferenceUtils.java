/*
 * Reads and writes typed SharedPreferences values in private mode, always through the stored
 * application context. savePreference builds an editor with openEditor, which picks the put method
 * from the value's runtime type, and then commits it asynchronously with apply. getPreferenceValue
 * picks the getter from the default value's type, and the boolean and int wrappers cast its result
 * back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calculator2.CalculatorApplication;

public abstract class PreferenceUtils {
    public static void savePreference(String spName, String key, Object value) {

        SharedPreferences.Editor editor = openEditor(spName, key, value);

        if (null == editor) {
            return;
        }

        editor.apply();

    }

    public static boolean getBooleanPreference(String packageName, String key, boolean defValue) {

        // The Boolean default routes to getBoolean, so the cast matches the type that
        // getPreferenceValue returns.
        return (Boolean) getPreferenceValue(packageName, key, defValue);
    }

    public static int getIntPreference(String packageName, String key, int defValue) {

        return (Integer) getPreferenceValue(packageName, key, defValue);
    }

    public static SharedPreferences getPreferences(String spName, int mode) {

        Context context = CalculatorApplication.getStoredAppContext();
        return context.getSharedPreferences(spName, mode);
    }

    public static SharedPreferences.Editor openEditor(String spName, String key, Object value) {
        SharedPreferences sharedPreferences = getPreferences(spName, Context.MODE_PRIVATE);

        if (null == sharedPreferences) {
            return null;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (null == editor) {
            return null;
        }

        // Only Integer, String, Long, Float and Boolean values are written. Any other type,
        // including null, leaves the editor with no change, so applying it stores nothing.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        return editor;
    }

    public static Object getPreferenceValue(String spName, String key, Object defValue) {

        SharedPreferences preferences = getPreferences(spName, Context.MODE_PRIVATE);

        if (null == preferences) {
            return defValue;
        }

        // The default's type chooses the getter: getIntPreference(name, "k", 5) boxes 5 as an
        // Integer and calls getInt. A null or other-typed default is returned without reading the
        // preferences.
        if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else {
            return defValue;
        }

    }
}
