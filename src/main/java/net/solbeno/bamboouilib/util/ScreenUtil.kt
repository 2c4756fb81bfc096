/*
 * Reads the system display metrics to give the shorter screen side, convert dp to pixels, and look
 * up the status bar height. Each call queries Resources.getSystem() again, so nothing is cached.
 */
package net.solbeno.bamboouilib.util

import android.content.res.Resources
import android.util.DisplayMetrics

class ScreenUtil {

    fun getDeviceWidthPixels(): Int {
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = Resources.getSystem().displayMetrics.heightPixels
        // Picks the shorter side regardless of orientation; for example, both 1080x1920 and
        // 1920x1080 give 1080.
        return if (width < height) width else height
    }
    fun dpToPx(dp: Float): Float {
        val densityDpi = Resources.getSystem().displayMetrics.densityDpi
        // Scales by densityDpi over 160; at 480 dpi the factor is 3, so 8dp becomes 24px.
        return dp * (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }


    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen does not exist, in which case the height stays 0.
        if (resourceId > 0) {
            result = Resources.getSystem().getDimensionPixelSize(resourceId)
        }
        return result
    }
}
