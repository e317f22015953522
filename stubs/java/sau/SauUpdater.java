package sau;

import android.app.Activity;

import saucore.UpdateAgent;

/**
 * Stand-in for the device maker's self-update client (an app-store service that is not rebuilt).
 * A plain device has no update service, so updates are not supported and no update is ever
 * available.
 */
public final class SauUpdater implements UpdateAgent {
    private SauUpdater() {
    }

    @Override
    public boolean isSupportUpdate() {
        return false;
    }

    @Override
    public void checkUpdate() {
    }

    public static final class Builder {
        public Builder(Activity activity, int themeResId) {
        }

        public SauUpdater build() {
            return new SauUpdater();
        }
    }
}
