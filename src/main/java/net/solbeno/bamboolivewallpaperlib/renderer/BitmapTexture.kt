/*
 * Texture whose contents are loaded from the given bitmap once, at construction.
 */
package net.solbeno.bamboolivewallpaperlib.renderer

import android.graphics.Bitmap

class BitmapTexture(bitmap: Bitmap) : Texture() {
    init {
        load(bitmap)
    }
}
