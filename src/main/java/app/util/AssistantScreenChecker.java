package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Whether the assistant screen, whose card store takes the exchange-rate card, is on the device:
 * some app handles its card-store links.
 */
public final class AssistantScreenChecker {
    private AssistantScreenChecker() {
    }

    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("assistantscreen://cardstore/detailPage"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
