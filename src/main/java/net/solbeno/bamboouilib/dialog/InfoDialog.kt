/*
 * Shows a one-button AlertDialog whose message fills the info message, keywords and wallpaper id
 * into a string resource, and tints the OK button with the given accent colour resource.
 */
package net.solbeno.bamboouilib.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import net.solbeno.bamboouilib.R

/**
 * Dialog telling about the wallpaper shown: the board's info message, the keywords and its id.
 */
class InfoDialog {

    fun show(activity: Activity, infoMessage: String?, keywords: String?, wallpaperId: String?, accentColorRes: Int) {
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.bambooUiInfoDialogTitle)
                .setMessage(activity.getString(R.string.bambooUiInfoDialogMessage, infoMessage, keywords, wallpaperId))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        // getButton returns the button only once the dialog has been shown, so the tint must
        // follow show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, accentColorRes))
    }
}
