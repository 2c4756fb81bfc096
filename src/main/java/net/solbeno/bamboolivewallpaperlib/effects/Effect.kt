/*
 * Base class for wallpaper effects. A subclass builds its images in setup, and the renderer then
 * drives update, draw and the input and visibility hooks, which do nothing unless overridden.
 * Images are kept by string id; update and draw visit every entry in the order it was added.
 * Destroy releases each image and empties the map, so setup can add the same ids again without
 * tripping the duplicate check.
 */
package net.solbeno.bamboolivewallpaperlib.effects

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.CallSuper
import android.view.MotionEvent

import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer

abstract class Effect(open val id: String, protected val renderer: LiveWallpaperRenderer) {

    companion object {

        val WALLPAPER_IMAGE = "${Effect::class.qualifiedName}.WALLPAPER_IMAGE"
    }

    private val images = mutableMapOf<String, Image>()

    abstract fun setup(wallpaper: Bitmap)

    @CallSuper
    open fun update() = images.forEach { it.value.update() }

    fun draw() = images.forEach { it.value.draw() }

    open fun handleTouch(event: MotionEvent) = Unit
    open fun handleSingleTap(event: MotionEvent) = Unit

    open fun handleVisibilityChange(visible: Boolean) = Unit

    open fun setData(effectData: Any?) = Unit

    open fun getHelpText(context: Context) = ""
    open fun getPreviewHelpText(context: Context) = ""

    fun destroy() {
        images.forEach { it.value.destroy() }
        images.clear()
    }

    protected fun getImage(imageId: String): Image? {
        return images[imageId]
    }

    protected fun isImageVisible(imageId: String): Boolean {
        return images[imageId]?.isVisible ?: false
    }

    protected fun setImageVisible(imageId: String, visible: Boolean) {
        images[imageId]?.isVisible = visible
    }

    protected fun addImage(imageId: String, image: Image) {
        // Each id may be added once per setup; a repeated id throws instead of silently replacing
        // and leaking the earlier image.
        if (images.containsKey(imageId)) {
            throw IllegalStateException("Image already exists: $imageId")
        }

        images[imageId] = image
    }
}
