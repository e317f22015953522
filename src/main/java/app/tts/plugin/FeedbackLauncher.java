package app.tts.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import feedback.FeedbackActivity;

/**
 * Opens help and feedback, the page of a separate feedback program ({@link FeedbackActivity}
 * stands in for it). The settings screen tells it on start whether voice feedback may be used,
 * which only the main process allows; the page gets that and the host's window mode.
 */
public final class FeedbackLauncher implements TtsPluginListener {
    private static final FeedbackLauncher INSTANCE = new FeedbackLauncher();

    private boolean voiceEnabled;

    private FeedbackLauncher() {
    }

    public static FeedbackLauncher getInstance() {
        return INSTANCE;
    }

    @Override
    public void setVoiceEnabled(Context context, boolean enabled) {
        voiceEnabled = enabled;
    }

    /** The mode is the host's window mode, or -1 when the page opens in its own window. */
    @Override
    public void showPluginPrompt(Activity activity, int type) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.EXTRA_MODE, type);
        intent.putExtra(FeedbackActivity.EXTRA_VOICE_ENABLED, voiceEnabled);
        activity.startActivity(intent);
    }
}
