/*
 * Serves random by reading its RandomThreadLocal field on every access.
 */
package app.rand

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    private val threadLocal = RandomThreadLocal()

    override val random: Random
        get() = threadLocal.get()
}
