package net.solbeno.bamboomodellib

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds: the code under test hands work to other threads
 * (database, network, coroutines) that post back to it.
 */
fun awaitCondition(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out")
        Thread.sleep(10)
    }
}
