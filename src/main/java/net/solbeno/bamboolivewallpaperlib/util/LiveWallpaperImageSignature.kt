package net.solbeno.bamboolivewallpaperlib.util

import android.content.Context
import android.net.Uri

import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.EmptySignature
import com.bumptech.glide.signature.ObjectKey

import java.io.File
import java.io.IOException

/**
 * Builds a cache key that changes when the image changes: byte length for assets and resources,
 * modification time for files.
 */
public class LiveWallpaperImageSignature {

    /**
     * @throws IOException if [imageUrl] cannot be opened.
     * @throws IllegalArgumentException if [imageUrl] is invalid.
     */
    @Throws(IOException::class)
    public fun create(context: Context, imageUrl: String): Key {
        val imageUri = Uri.parse(imageUrl)
        return if (imageUri.scheme == "file") {
            if (imageUri.getPath().startsWith("/android_asset")) {
                // Asset file.
                // The asset path is the part after /android_asset/, subfolders included.
                val afd = context.getResources().getAssets().openFd(imageUri.getPath().removePrefix("/android_asset/"))
                // Keyed on length alone, so an edited asset of the same size keeps its old cache
                // entry.
                afd.use { ObjectKey(it.length) }
            } else {
                // Normal file.
                val modifiedTime = File(imageUri.getPath()).lastModified()
                if (modifiedTime == 0L) {
                    // lastModified() returns 0 when the modification time is unknown.
                    throw IOException()
                }
                ObjectKey(modifiedTime)
            }

        } else if (imageUri.scheme == "android.resource") {
            val resourceId = getResourceId(context, imageUrl)
            val afd = context.getResources().openRawResourceFd(resourceId)
            afd.use { ObjectKey(it.length) }

        } else {
            // Other schemes get an empty signature, so their cached copy is never invalidated by
            // this key.
            EmptySignature.obtain()
        }
    }

    /**
     * @throws IllegalArgumentException if [resourceUrl] is invalid.
     */
    private fun getResourceId(context: Context, resourceUrl: String): Int {
        val uri = Uri.parse(resourceUrl)
        if (uri.pathSegments.size == 2) {
            // Resource URL that contains a resource type and resource name.
            val packageName = uri.authority
            val type = uri.pathSegments[0]
            val name = uri.pathSegments[1]
            return context.getResources().getIdentifier(name, type, packageName)

        } else if (uri.pathSegments.size == 1) {
            // Resource URL that contains a resource ID.
            return Integer.valueOf(uri.pathSegments[0])

        } else {
            throw IllegalArgumentException()
        }
    }
}
