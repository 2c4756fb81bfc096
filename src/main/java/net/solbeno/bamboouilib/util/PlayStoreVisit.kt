package net.solbeno.bamboouilib.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class PlayStoreVisit {

    /**
     * Opens the Solbeno app's store page with the campaign in its referrer, in the Play Store app
     * or else in a browser; onCannotOpen runs when neither can open it.
     */
    fun openSolbenoPage(context: Context, campaign: String, onCannotOpen: () -> Unit) {
        openStorePage(context, "net.solbeno.android",
                "&referrer=utm_source%3D${context.packageName}%26utm_campaign%3D$campaign", onCannotOpen)
    }
}

/**
 * Opens the store page of packageName (query is appended to the page's address), in the Play Store
 * app or else in a browser.
 */
internal fun openStorePage(context: Context, packageName: String, query: String, onCannotOpen: () -> Unit) {
    for (address in listOf("market://details?id=", "https://play.google.com/store/apps/details?id=")) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address + packageName + query)))
            return
        } catch (e: ActivityNotFoundException) {
        }
    }
    onCannotOpen()
}
