/*
 * Reads and writes the system clipboard service; isSupported reports whether that service exists,
 * and copyText expects it to.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts the floating calculator's results on the system clipboard as plain text.
 */
public final class ClipboardHelper {
    private ClipboardHelper() {
    }

    public static boolean isSupported(Context context) {
        return context.getSystemService(ClipboardManager.class) != null;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        // The text is placed as a plain-text clip labelled "calculator copy", replacing the
        // current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("calculator copy", text));
    }
}
