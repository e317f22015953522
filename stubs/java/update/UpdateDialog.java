package update;

import android.app.Activity;

/**
 * Stand-in for the device maker's self-update dialog (an app-store service that is not rebuilt).
 * No update is ever available, so the dialog never shows.
 */
public final class UpdateDialog {
    private UpdateDialog() {
    }

    public boolean hasUpdate() {
        return false;
    }

    public void checkUpdate() {
    }

    public static final class Builder {
        public Builder(Activity activity, int themeResId) {
        }

        public UpdateDialog create() {
            return new UpdateDialog();
        }
    }
}
