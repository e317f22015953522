package pocketstudio;

/**
 * Stand-in for the device maker's pocket-studio state (a system API a plain Android device
 * lacks). A plain device has no pocket studio, so it is never in it.
 */
public final class PocketStudioState {
    private static final PocketStudioState INSTANCE = new PocketStudioState();

    private PocketStudioState() {
    }

    public static PocketStudioState getInstance() {
        return INSTANCE;
    }

    public boolean isInPocketStudio() {
        return false;
    }
}
