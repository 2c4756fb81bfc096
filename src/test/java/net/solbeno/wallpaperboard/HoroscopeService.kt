package net.solbeno.wallpaperboard

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import horoscopeservice.HoroscopeServer
import java.io.File
import java.util.Date
import net.solbeno.bamboolivewallpaperlib.effects.Effect
import net.solbeno.bamboolivewallpaperlib.renderer.Image

/**
 * The horoscope stand-in server on a free port, with the remote config pointing at it; start it
 * before the application starts, as the application fetches the remote config.
 */
fun startHoroscopeService(): HoroscopeServer {
    val server = HoroscopeServer(0, HoroscopeServer.DEFAULT_USERNAME, HoroscopeServer.DEFAULT_PASSWORD).start()
    val config = File.createTempFile("remote-config", ".properties")
    config.writeText("horoscopeWebServiceUrl=http://localhost:${server.port}/\n" +
            "horoscopeWebServiceUsername=${HoroscopeServer.DEFAULT_USERNAME}\n" +
            "horoscopeWebServicePassword=${HoroscopeServer.DEFAULT_PASSWORD}\n")
    System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.path)
    return server
}

fun stopHoroscopeService(server: HoroscopeServer) {
    server.stop()
    System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
}

/** Today's prediction for the sign, as the horoscope live data stores it. */
fun horoscopeText(sign: String) = HoroscopeServer.prediction(sign, Date()).substringAfter(" - ").capitalize()

/** The effect's image of the given id, or null before the effect is set up. */
fun Effect.image(id: String) = Effect::class.java.getDeclaredMethod("getImage", String::class.java)
        .apply { isAccessible = true }.invoke(this, id) as Image?

fun Effect.hasWallpaper() = image(Effect.WALLPAPER_IMAGE)?.texture?.isReadyToDisplay == true
