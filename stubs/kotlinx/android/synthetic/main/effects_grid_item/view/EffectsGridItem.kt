// Stand-in for the Kotlin Android Extensions' synthetic view accessors of effects_grid_item (view).
package kotlinx.android.synthetic.main.effects_grid_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.solbeno.wallpaperboard.R

val View.rootLayout: LinearLayout get() = findViewById(R.id.rootLayout)
val View.icon: ImageView get() = findViewById(R.id.icon)
val View.title: TextView get() = findViewById(R.id.title)
