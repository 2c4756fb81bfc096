/*
 * Counts frames since the first recordFps call after a reset, noting when that first frame
 * happened; reset zeroes both so counting restarts on the next frame.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

class FpsMeasurement {
    private val TAG = FpsMeasurement::class.simpleName
    private var printIntervalFrames = 60
    private var frameCount = 0
    private var fpsMeasurementStartTime = 0L

    fun reset() {
        fpsMeasurementStartTime = 0L
        frameCount = 0
    }

    fun recordFps() {
        if (fpsMeasurementStartTime == 0L) {
            fpsMeasurementStartTime = System.currentTimeMillis()
        }
        frameCount += 1
    }
}
