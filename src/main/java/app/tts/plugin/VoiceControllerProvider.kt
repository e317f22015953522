package app.tts.plugin

import com.android.calculator2.CalculatorApplication

/**
 * Holds the app's one voice controller, made on first use.
 */
object VoiceControllerProvider {
    private var controller: VoiceController? = null

    fun getController(): VoiceController {
        return controller ?: VoiceController(CalculatorApplication.getStoredAppContext()).also {
            controller = it
        }
    }
}
