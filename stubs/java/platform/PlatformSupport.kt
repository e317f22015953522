package platform

import app.rand.RandomGenerator
import app.rand.ThreadLocalRandomProvider

/**
 * Stand-in for the platform layer that hands out the default random generator (not served): one
 * java.util.Random for each thread.
 */
class PlatformSupport {
    fun defaultRandom(): RandomGenerator = ThreadLocalRandomProvider()

    companion object {
        val instance = PlatformSupport()
    }
}
