package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for the notification permission before a job that posts notifications, then runs the job
 * whatever the answer. Attach it while the activity or fragment is being created: the permission
 * request has to be registered before the screen starts.
 */
class NotifyPermissionHelper {
    private var launcher: ActivityResultLauncher<String>? = null
    private var contextOf: (() -> Context?)? = null
    private var pending: (() -> Unit)? = null

    fun attachActivity(activity: ComponentActivity) {
        contextOf = { activity }
        launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onAnswered() }
    }

    fun attachFragment(fragment: Fragment) {
        contextOf = { fragment.context }
        launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onAnswered() }
    }

    fun requestNotifyPermission(onDone: () -> Unit) {
        val context = contextOf?.invoke()
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (context == null || launcher == null
            || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onDone()
            return
        }
        pending = onDone
        launcher?.launch(permission)
    }

    private fun onAnswered() {
        val onDone = pending
        pending = null
        onDone?.invoke()
    }
}
