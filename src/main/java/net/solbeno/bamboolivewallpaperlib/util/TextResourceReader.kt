/*
 * Reads a raw resource into one string, turning an I/O failure or a missing resource into a
 * RuntimeException whose message carries the resource ID.
 */
package net.solbeno.bamboolivewallpaperlib.util

import android.content.Context
import android.content.res.Resources

import java.io.IOException

public class TextResourceReader {

    /** Reads a text file from a raw resource.  */
    public fun readTextFileFromResource(context: Context, resourceId: Int): String {
        try {
            val inputStream = context.getResources().openRawResource(resourceId)
            // use closes the reader, and with it the stream, even when readText throws.
            return inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            throw RuntimeException("Could not open resource: $resourceId", e)
        } catch (nfe: Resources.NotFoundException) {
            throw RuntimeException("Resource not found: $resourceId", nfe)
        }
    }
}
