/*
 * A staged prompt inflated from feedback_view. Either answer to the like question hides it and
 * reveals the rate question after yes or the feedback question after no. Rate yes opens this app's
 * store page, and feedback yes offers an email chooser addressed to feedbackEmail with appName as
 * the subject. Each button then calls its optional listener after its own action.
 */
package net.solbeno.bamboouilib.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import net.solbeno.bamboouilib.R
import net.solbeno.bamboouilib.util.openStorePage

/**
 * Asks whether the user likes the app; yes leads to the rate question, no to the feedback
 * question. Rating opens this app's store page, feedback starts an email to feedbackEmail about
 * appName. Each answer runs its listener.
 */
class FeedbackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read at click time, so they may be set any time after construction.
     */
    var feedbackEmail: String = ""
    var appName: String = ""

    var likeYesListener: (() -> Unit)? = null
    var likeNoListener: (() -> Unit)? = null
    var rateYesListener: (() -> Unit)? = null
    var rateNoListener: (() -> Unit)? = null
    var feedbackYesListener: (() -> Unit)? = null
    var feedbackNoListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.feedback_view, this)
        onClick(R.id.likeYes) {
            showStage(R.id.rateQuestionLayout)
            likeYesListener?.invoke()
        }
        onClick(R.id.likeNo) {
            showStage(R.id.feedbackQuestionLayout)
            likeNoListener?.invoke()
        }
        onClick(R.id.rateYes) {
            // The query is empty and the failure callback does nothing, so when neither the store
            // nor a browser opens, the click shows nothing.
            openStorePage(context, context.packageName, "") {}
            rateYesListener?.invoke()
        }
        onClick(R.id.rateNo) { rateNoListener?.invoke() }
        onClick(R.id.feedbackYes) {
            val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackEmail, null))
                    .putExtra(Intent.EXTRA_SUBJECT, appName)
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the view's context is not an
            // activity.
            context.startActivity(Intent.createChooser(email, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            feedbackYesListener?.invoke()
        }
        onClick(R.id.feedbackNo) { feedbackNoListener?.invoke() }
    }

    /**
     * Works only because the layout is inflated into this view before init registers any click.
     */
    private fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private fun showStage(layoutId: Int) {
        // Only the like question is hidden here; the rate and feedback layouts are never hidden by
        // this view.
        findViewById<View>(R.id.likeQuestionLayout).visibility = View.GONE
        findViewById<View>(layoutId).visibility = View.VISIBLE
    }
}
