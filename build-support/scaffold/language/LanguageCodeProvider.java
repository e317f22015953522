package language;

import android.content.Context;
import android.database.Cursor;

/*
 * Build scaffold (not part of the app): a compile-time shell of this class, linked into the build
 * by build-support/prepare.sh only while the real class is not built. It does nothing. Delete it
 * once the real class builds.
 */
public class LanguageCodeProvider {
    public static Cursor queryLanguageCode(Context context, String languageCode) {
        return null;
    }

    public static Cursor queryUnitLanguageCode(Context context, String languageCode) {
        return null;
    }
}
