package net.solbeno.bamboouilib.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import net.solbeno.bamboouilib.R

/**
 * Terms of service dialog: the board's terms message, links to the terms and the privacy policy,
 * and an accept button. It can't be cancelled; one dialog shows at a time.
 */
class TosDialog {

    private var dialog: AlertDialog? = null

    /**
     * onAccepted runs when the user accepts; onError gets the failure when a link can't be opened.
     */
    fun show(activity: Activity, tosMessage: String, accentColorRes: Int, onAccepted: () -> Unit, onError: (Throwable) -> Unit) {
        if (dialog?.isShowing == true) return
        val links = activity.getString(R.string.bambooUiTosDialogMessage,
                activity.getString(R.string.bambooUiTosDialogLink),
                activity.getString(R.string.bambooUiTosDialogPrivacyPolicy))
        val text = SpannableStringBuilder(Html.fromHtml("$tosMessage<br/><br/>$links<br/><br/>"
                + activity.getString(R.string.bambooUiTosDialogAcceptStatus)))
        // Links open in a browser here, so a missing browser reaches onError.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(span.url)))
                    } catch (e: ActivityNotFoundException) {
                        onError(e)
                    }
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span))
            text.removeSpan(span)
        }
        val shown = AlertDialog.Builder(activity)
                .setTitle(R.string.bambooUiTosDialogTitle)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.bambooUiTosDialogAccept) { _, _ -> onAccepted() }
                .show()
        shown.findViewById<TextView>(android.R.id.message).movementMethod = LinkMovementMethod.getInstance()
        val accentColor = ContextCompat.getColor(activity, accentColorRes)
        shown.findViewById<TextView>(android.R.id.message).setLinkTextColor(accentColor)
        shown.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor)
        dialog = shown
    }
}
