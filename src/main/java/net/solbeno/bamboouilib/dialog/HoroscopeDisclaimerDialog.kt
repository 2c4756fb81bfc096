/*
 * Shows a dialog fragment with an HTML disclaimer message whose links and OK button take an accent
 * color. Callers build it with newInstance, which stores the color in the argument bundle, and
 * onViewCreated reads it back to tint the views. Pressing OK dismisses the dialog. onDismiss then
 * calls the optional dismissedListener, so the listener also fires when the dialog is closed some
 * other way.
 */
package net.solbeno.bamboouilib.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import net.solbeno.bamboouilib.R

class HoroscopeDisclaimerDialog : DialogFragment() {

    /**
     * Held only in memory and not in the argument bundle, so an instance the system recreates
     * starts with this null.
     */
    var dismissedListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.horoscope_disclaimer_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Black is used only when there is no argument bundle at all. A bundle without the key
        // makes getInt return 0, which is a fully transparent color.
        val accentColor = arguments?.getInt(ARGUMENT_ACCENT_COLOR) ?: Color.BLACK

        val messageText: Spanned = Html.fromHtml(getString(R.string.bambooUiHoroscopeDisclaimerDialogMessage))

        view.findViewById<TextView>(R.id.message).text = messageText
        view.findViewById<TextView>(R.id.message).setLinkTextColor(accentColor)
        // LinkMovementMethod makes the anchors in the HTML respond to taps; without it the links
        // would be colored but inert.
        view.findViewById<TextView>(R.id.message).movementMethod = LinkMovementMethod.getInstance()

        view.findViewById<Button>(R.id.okButton).setTextColor(accentColor)
        view.findViewById<Button>(R.id.okButton).setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissedListener?.invoke()
    }

    companion object {
        private val ARGUMENT_ACCENT_COLOR = "accentColor"

        /**
         * The color goes into the arguments rather than a field so that it survives fragment
         * recreation.
         */
        fun newInstance(accentColor: Int): HoroscopeDisclaimerDialog {
            val args = Bundle()
            args.putInt(ARGUMENT_ACCENT_COLOR, accentColor)
            val fragment = HoroscopeDisclaimerDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
