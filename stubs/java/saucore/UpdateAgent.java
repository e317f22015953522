package saucore;

/**
 * Stand-in for the device maker's self-update agent type (an app-store service that is not
 * rebuilt): what the app asks of an updater.
 */
public interface UpdateAgent {
    boolean isSupportUpdate();

    void checkUpdate();
}
