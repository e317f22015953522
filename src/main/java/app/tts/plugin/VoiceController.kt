package app.tts.plugin

import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import app.settings.SettingFragment
import plugin.VoicePlugin
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Voice readout. The system's text-to-speech engine does the speaking; checking, downloading and
 * prompting concern that engine's voice data for the current language. onReady callbacks run once
 * the engine has started.
 */
class VoiceController(context: Context) {
    private val appContext: Context = context.applicationContext ?: context
    private var engine: TextToSpeech? = null
    private var ready = false
    private var autoCheck = false
    private var pendingText: String? = null
    var onReadyCallback: (() -> Unit)? = null
    private var listener: WeakReference<SettingFragment>? = null

    /** The settings page that a failed plug-in download reports back to. */
    fun setListener(listener: WeakReference<SettingFragment>?) {
        this.listener = listener
    }

    /** Starts the voice service again, once the plug-in has been downloaded if it was missing. */
    fun restartService() {
        VoicePlugin.download(appContext)
        release()
        start()
    }

    /**
     * A failed plug-in download, reported from its notification: the settings page checks the
     * network again, which shows the no-network tip or restarts the download.
     */
    fun updateProgress(fileSize: Long, errorCode: Int) {
        listener?.get()?.checkNetworkForVoice() ?: restartService()
    }

    fun onReady(callback: () -> Unit) {
        if (ready) {
            callback()
        } else {
            onReadyCallback = callback
            start()
        }
    }

    fun start() {
        if (engine != null) {
            return
        }
        engine = TextToSpeech(appContext) { status ->
            ready = status == TextToSpeech.SUCCESS
            if (ready) {
                if (autoCheck) {
                    checkUpdate()
                }
                pendingText?.let { speak(it) }
                pendingText = null
                onReadyCallback?.invoke()
                onReadyCallback = null
            }
        }
    }

    fun setAutoCheck(auto: Boolean) {
        autoCheck = auto
    }

    /**
     * Asks for the voice data of the current language when the engine lacks it; before the engine
     * has started, the check runs once it is ready.
     */
    fun checkUpdate() {
        val current = engine
        if (current == null || !ready) {
            autoCheck = true
            start()
        } else if (current.isLanguageAvailable(Locale.getDefault()) < TextToSpeech.LANG_AVAILABLE) {
            promptDownload()
        }
    }

    fun downloadOnWifi() {
        checkUpdate()
    }

    fun promptDownload() {
        if (!ready) {
            checkUpdate()
            return
        }
        val intent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(appContext.packageManager) != null) {
            appContext.startActivity(intent)
        }
    }

    fun speak(text: String) {
        val current = engine
        if (current == null || !ready) {
            pendingText = text
            start()
            return
        }
        current.speak(text, TextToSpeech.QUEUE_FLUSH, null, "calculator_result")
    }

    fun release() {
        engine?.shutdown()
        engine = null
        ready = false
    }
}
