// Stand-in for the Kotlin Android Extensions' synthetic view accessors of activity_preview_live_wallpaper.
package kotlinx.android.synthetic.main.activity_preview_live_wallpaper

import android.app.Activity
import android.opengl.GLSurfaceView
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.ProgressBar
import net.solbeno.wallpaperboard.R

/**
 * Each access calls findViewById, while the real synthetic accessors cache views per activity.
 */
val Activity.glSurfaceView: GLSurfaceView get() = findViewById(R.id.glSurfaceView)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
val Activity.leftArrow: ImageButton get() = findViewById(R.id.leftArrow)
val Activity.rightArrow: ImageButton get() = findViewById(R.id.rightArrow)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
