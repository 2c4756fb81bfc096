/*
 * Checks that LiveWallpaperImageSignature.create gives a file URL a cache signature that stays
 * equal while the file's modification time is unchanged and differs once it changes. Other URLs
 * get Glide's EmptySignature, and a missing file makes create throw IOException.
 */
package net.solbeno.bamboolivewallpaperlib.util

import android.app.Application
import com.bumptech.glide.signature.EmptySignature
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveWallpaperImageSignatureTest {
    private val context = RuntimeEnvironment.getApplication()
    private val signature = LiveWallpaperImageSignature()

    @Test
    fun fileSignatureChangesWithTheFileAndOtherUrlsGetNone() {
        // The file must exist before create is called, because a missing one throws. The two
        // times, 1,000 and 2,000 seconds, differ by whole seconds, so a coarse timestamp
        // resolution cannot merge them.
        val file = File(context.cacheDir, "applied_wallpaper.jpg").apply { writeText("a"); setLastModified(1_000_000) }
        val url = "file://" + file.absolutePath
        val before = signature.create(context, url)
        assertEquals(before, signature.create(context, url))
        file.setLastModified(2_000_000)
        assertNotEquals(before, signature.create(context, url))

        assertEquals(EmptySignature.obtain(), signature.create(context, "https://example.org/a.jpg"))
    }

    @Test(expected = IOException::class)
    fun missingFileHasNoSignature() {
        signature.create(context, "file://" + File(context.cacheDir, "missing.jpg").absolutePath)
    }
}
