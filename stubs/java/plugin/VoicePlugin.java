package plugin;

import android.content.Context;

/**
 * Stand-in for the voice read-out plug-in, a separate program that no registry serves: its
 * download and its voice service. There is nothing to fetch, so the download at once records the
 * plug-in as present, under the key the app reads ("has_Plugin_Download" in "setting_preference");
 * the voice itself is Android's own TextToSpeech, which VoiceController drives.
 */
public final class VoicePlugin {
    private VoicePlugin() {
    }

    public static void download(Context context) {
        context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("has_Plugin_Download", true).apply();
    }
}
