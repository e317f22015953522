package dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.oneplus.calculator.R

/**
 * Asks before the history is cleared. The clear button is the neutral one; the negative button
 * only closes the dialog. With an anchor (the toolbar's delete item) the dialog opens at the top,
 * under the toolbar.
 */
class ClearHistoryDialog {
    companion object {
        @JvmStatic
        fun show(activity: Activity, anchor: View?, listener: DialogInterface.OnClickListener): AlertDialog {
            val dialog = AlertDialog.Builder(activity)
                .setMessage(R.string.clear_history_message)
                .setNeutralButton(R.string.clear_history, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
            if (anchor != null) {
                dialog.window?.setGravity(Gravity.TOP or Gravity.END)
            }
            dialog.show()
            return dialog
        }
    }
}
