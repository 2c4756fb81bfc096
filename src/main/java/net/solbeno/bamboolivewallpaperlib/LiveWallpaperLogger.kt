package net.solbeno.bamboolivewallpaperlib

/**
 * Contains logging functions specific to this wallpaper service.
 */
object LiveWallpaperLogger {

    /**
     * Replaces any earlier function. Until one is set, logException drops every exception.
     */
    fun setLogFunction(logFunction: (Exception) -> Unit) {
        this.logFunction = logFunction
    }

    fun logException(exception: Exception) {
        logFunction?.invoke(exception)
    }

    // Function defined by the app that implements this library. Can be used, for example, to log to crashlytics.
    private var logFunction: ((Exception) -> Unit)? = null
}
