/*
 * Callbacks for turning voice output on or off and for showing a plugin prompt of a given type.
 */
package app.tts.plugin;

import android.app.Activity;
import android.content.Context;

public interface TtsPluginListener {
    void setVoiceEnabled(Context context, boolean enabled);

    void showPluginPrompt(Activity activity, int type);
}
