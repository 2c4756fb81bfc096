/*
 * Interpolates a float linearly between two values over a fixed duration, timed with
 * System.nanoTime. A play call records the start time and fires the start listener; each later
 * update call recomputes currentValue from elapsed time and, once the duration has passed, pins it
 * to the end value and fires the finish listener. The reset calls stop it without firing any
 * listener.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

class FloatAnimator(
        private val durationMillis: Int, private val fromValue: Float, private var toValue: Float) {
    var currentValue: Float = toValue
        private set
    private var startTime = -1L
    var isPlayingForward = true
        private set
    var isStarted = false
        private set

    var onStartedListener: ((FloatAnimator) -> Unit)? = null
    var onFinishedListener: ((FloatAnimator) -> Unit)? = null

    private fun start() {
        startTime = System.nanoTime()
        isStarted = true

        onStartedListener?.invoke(this)
    }

    fun playForward() {
        isPlayingForward = true
        start()
    }

    fun playBackward() {
        isPlayingForward = false
        start()
    }

    fun resetToBeginning() {
        currentValue = fromValue
        isStarted = false
        isPlayingForward = true
        startTime = -1L
    }

    fun resetToEnd() {
        currentValue = toValue
        isStarted = false
        isPlayingForward = true
        startTime = -1L
    }

    fun update() {
        if (!isStarted) {
            return
        }

        val currentTime = System.nanoTime()
        val elapsedTime = currentTime - startTime
        val durationNanos = durationMillis.toLong() * 1000L * 1000L
        // Example: a 500 ms run from 0 to 10 read 250 ms in gives fraction 0.5 and value 5 in
        // either direction; past the end the fraction exceeds 1 until the clamp below.
        val elapsedFraction = elapsedTime.toFloat() / durationNanos

        if (isPlayingForward) {
            currentValue = fromValue + (toValue - fromValue) * elapsedFraction
        } else {
            currentValue = toValue + (fromValue - toValue) * elapsedFraction
        }

        if (elapsedTime >= durationNanos) {
            isStarted = false
            currentValue = if (isPlayingForward) toValue else fromValue

            onFinishedListener?.invoke(this)
        }
    }
}
