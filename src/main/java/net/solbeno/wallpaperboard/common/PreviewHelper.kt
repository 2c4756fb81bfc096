/*
 * Opens SuccessActivity and passes the wallpaper URL under SuccessActivity.EXTRA_URL.
 */
package net.solbeno.wallpaperboard.common

import android.app.Activity
import android.content.Intent

import net.solbeno.wallpaperboard.successpage.SuccessActivity

class PreviewHelper {

    fun showSuccessPage(activity: Activity, wallpaperUrl: String) {
        val successIntent = Intent(activity, SuccessActivity::class.java)
        successIntent.putExtra(SuccessActivity.EXTRA_URL, wallpaperUrl)
        activity.startActivity(successIntent)
    }
}
