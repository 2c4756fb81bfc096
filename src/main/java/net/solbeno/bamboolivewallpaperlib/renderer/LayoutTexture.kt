/*
 * Renders an inflated Android view layout into a bitmap and loads it as the texture. The bitmap is
 * built on the first update and again whenever the subclass reports it needs one, after the
 * subclass has had a chance to fill in the views through updateLayout.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.solbeno.bamboolivewallpaperlib.LiveWallpaperLogger

abstract class LayoutTexture(private val layoutWidth: Int? = null, private val layoutHeight: Int? = null) : Texture() {

    private var isBitmapLoaded = false

    protected open fun updateLayout(rootLayout: ViewGroup) { }
    protected open fun isUpdateNeeded(): Boolean { return false }
    protected abstract fun getLayoutId(): Int

    override fun update(context: Context) {
        // If bitmap creation fails, isBitmapLoaded stays false, so the next update tries again.
        if (!isBitmapLoaded || isUpdateNeeded()) {
            createBitmap(context)?.let {
                load(it)
                isBitmapLoaded = true
            }
        }
    }

    private fun createBitmap(context: Context): Bitmap? {
        val rootLayout = FrameLayout(context)
        rootLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val inflater = LayoutInflater.from(context)
        // A fixed size is applied only when both dimensions are given; the layout is inflated
        // detached so its params can be overridden before it is added.
        if (layoutWidth != null && layoutHeight != null) {
            val layout = inflater.inflate(getLayoutId(), rootLayout, false)
            layout.layoutParams.width = layoutWidth
            layout.layoutParams.height = layoutHeight
            rootLayout.addView(layout, layout.layoutParams)
        } else {
            inflater.inflate(getLayoutId(), rootLayout, true)
        }

        updateLayout(rootLayout)

        // Unspecified specs let the views take their own preferred size, while a fixed child size
        // still measures exactly.
        rootLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val width = rootLayout.measuredWidth
        val height = rootLayout.measuredHeight

        if (width == 0 || height == 0) {
            LiveWallpaperLogger.logException(IllegalStateException("Measured layout size is 0: width=" + width + ", height=" + height))
            return null
        }

        rootLayout.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        rootLayout.draw(c)

        return bitmap
    }
}
