// Stand-in for the Kotlin Android Extensions' synthetic view accessors of activity_success.
package kotlinx.android.synthetic.main.activity_success

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import net.solbeno.bamboouilib.view.FeedbackView
import net.solbeno.wallpaperboard.R

/**
 * Looked up on every access, whereas real synthetic properties cache views.
 */
val Activity.background: ImageView get() = findViewById(R.id.background)
val Activity.feedbackView: FeedbackView get() = findViewById(R.id.feedbackView)
val Activity.thankYouLayout: LinearLayout get() = findViewById(R.id.thankYouLayout)
val Activity.promoLayout: LinearLayout get() = findViewById(R.id.promoLayout)
val Activity.promoLogo: ImageView get() = findViewById(R.id.promoLogo)
val Activity.promoBanner: ImageView get() = findViewById(R.id.promoBanner)
