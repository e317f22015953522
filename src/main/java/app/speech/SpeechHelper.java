package app.speech;

import android.content.Context;

import app.tts.plugin.PluginUtil;
import app.tts.plugin.VoiceControllerProvider;

/**
 * Reads results aloud through the voice controller when voice readout is available and on.
 */
public final class SpeechHelper {
    private SpeechHelper() {
    }

    public static boolean isSpeechEnabled(Context context) {
        return context != null && PluginUtil.isTtsAvailable(context);
    }

    public static void speak(Context context, String text) {
        VoiceControllerProvider.INSTANCE.getController().speak(text);
    }
}
