/*
 * Lets a call through only when more than 300 ms of elapsed realtime have passed since the last
 * allowed one.
 */
package app.util

import android.os.SystemClock

class ClickThrottle {
    @JvmField
    var lastAllowedTime: Long = 0

    companion object {
        const val DELAY: Long = 300L
    }

    fun shouldAllow(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Refused calls do not move the window: if 1000 was allowed, 1200 is refused and 1301 is
        // allowed.
        if (now - lastAllowedTime > DELAY) {
            lastAllowedTime = now
            return true
        }
        return false
    }
}
