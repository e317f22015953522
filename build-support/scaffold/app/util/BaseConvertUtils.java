package app.util;

/*
 * Build scaffold (not part of the app): a compile-time shell of this class, linked into the build
 * by build-support/prepare.sh only while the real class is not built. It does nothing. Delete it
 * once the real class builds.
 */
public abstract class BaseConvertUtils {
    public static String formatResult(String display, int position) {
        return display;
    }
}
