/*
 * Supplies a FadeAndScaleEffect with a horoscope card texture and a full-screen overlay texture,
 * and keeps the latest HoroscopePredictionData it is given. The base class asks for textures
 * through createImageTexture and createOverlayImageTexture. setData stores new data, and
 * updateTextures then pushes the prediction and zodiacSignIndex into the live HoroscopeTexture,
 * whose setters mark it for redraw.
 */
package net.solbeno.bamboolivewallpaperlib.effects.horoscope

import android.content.Context
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.effects.FadeAndScaleEffect
import net.solbeno.bamboolivewallpaperlib.renderer.Image
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboolivewallpaperlib.renderer.Texture
import net.solbeno.bamboolivewallpaperlib.util.TextResourceReader
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionData

class HoroscopeEffect(renderer: LiveWallpaperRenderer,
                      var zodiacSignIndex: Int,
                      textResourceReader: TextResourceReader,
                      isAlwaysVisible: Boolean = false,
                      isHiddenWhenInvisible: Boolean = true,
                      isAutoHideEnabled: Boolean = true,
                      autoHideTimeoutSeconds: Int = 10)
    : FadeAndScaleEffect("HoroscopeEffect", renderer, textResourceReader, isAlwaysVisible, isHiddenWhenInvisible, isAutoHideEnabled, autoHideTimeoutSeconds)
{
    /**
     * Initial value used until setData delivers data; both texture paths read the prediction from
     * whichever object is stored here.
     */
    private var horoscopeData = HoroscopePredictionData(0L)

    /**
     * Keys are prefixed with the fully qualified class name, and updateTextures looks up the card
     * image by this key.
     */
    override val IMAGE = "${HoroscopeEffect::class.qualifiedName}.HOROSCOPE_IMAGE"
    override val OVERLAY_IMAGE = "${HoroscopeEffect::class.qualifiedName}.HOROSCOPE_OVERLAY"

    override fun getHelpText(context: Context): String {
        return context.getString(R.string.bambooLiveWallpaperHoroscopeEffectHelpText)
    }

    override fun getPreviewHelpText(context: Context): String {
        return context.getString(R.string.bambooLiveWallpaperHoroscopeEffectPreviewHelpText)
    }

    override fun createImageTexture(): Texture {
        // A new texture starts from the stored data, so data received while no image existed still
        // shows up once the texture is created.
        val texture = HoroscopeTexture(renderer.viewportWidth, renderer.viewportHeight, renderer.isPreviewMode)
        texture.zodiacSignIndex = zodiacSignIndex
        texture.predictionText = horoscopeData.prediction
        return texture
    }

    override fun createOverlayImageTexture(): HoroscopeOverlayTexture {
        return HoroscopeOverlayTexture(renderer.viewportWidth, renderer.viewportHeight)
    }

    override fun setData(effectData: Any?) {
        if (effectData is HoroscopePredictionData) {
            // Got new HoroscopePredictionData, store it as current
            horoscopeData = effectData
            updateTextures()
        }
    }

    /**
     * Does nothing when no image is registered under IMAGE yet; a changed zodiacSignIndex reaches
     * the texture only when this runs.
     */
    fun updateTextures() {
        // Update image texture
        val predictionText = horoscopeData.prediction
        val image = getImage(IMAGE)
        if (image != null) {
            (image.texture as HoroscopeTexture).predictionText = predictionText
            (image.texture as HoroscopeTexture).zodiacSignIndex = zodiacSignIndex
        }
    }
}
