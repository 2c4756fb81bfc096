/*
 * Copies a local file or an android.resource URI to a destination path. copy picks the source by
 * URI scheme, and both branches open an InputStream and hand it to copyInputStream. That method
 * writes into a temp file in filesDir and then replaces the destination with it. Errors are logged
 * through Tracker and never thrown, so callers get no signal that a copy failed.
 */
package net.solbeno.wallpaperboard.common

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import net.solbeno.wallpaperboard.tracking.Tracker

class FileCopy {

    fun copy(context: Context, inputFileUri: String, outputFilePath: String) {
        if (Uri.parse(inputFileUri).scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            copyResource(context, inputFileUri, outputFilePath)
        } else {
            copyFile(context, inputFileUri, outputFilePath)
        }
    }

    private fun copyFile(context: Context, inputFileUri: String, outputFilePath: String) {
        try {
            val path = Uri.parse(inputFileUri).path
            copyInputStream(context, FileInputStream(path), outputFilePath)
        } catch (e: Exception) {
            Tracker.logException(e)
        }

    }

    private fun copyResource(context: Context, inputFileUri: String, outputFilePath: String) {
        try {
            val inputStream = context.resources.openRawResource(
                getResourceId(context, inputFileUri)
            )
            copyInputStream(context, inputStream, outputFilePath)
        } catch (e: Exception) {
            Tracker.logException(e)
        }

    }

    private fun copyInputStream(
        context: Context,
        inputStream: InputStream,
        outputFilePath: String
    ) {
        try {
            // The temp file has a fixed name in filesDir, so each copy reuses and overwrites the
            // same file.
            val tempFile =
                File(context.filesDir.absolutePath + File.separatorChar + "temp_file")
            val outputFile = File(outputFilePath)

            inputStream.use { input ->
                FileOutputStream(tempFile).use { outputStream ->
                    val buffer = ByteArray(4096)
                    var len: Int
                    while (input.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }
            }
            // The old destination is deleted only after the temp file is fully written, so the
            // rename can put the new file in its place.
            outputFile.delete()
            tempFile.renameTo(outputFile)
        } catch (e: IOException) {
            Tracker.logException(e)
        }

    }

    /**
     * Access the resourceId of the resource uri. Note that this is purely for
     * application resources.
     *
     * @return the resource id
     */
    private fun getResourceId(context: Context, resourceUrl: String): Int {
        val parsedUri = Uri.parse(resourceUrl)
        val segments = parsedUri.pathSegments
        if (segments.size == 2) { // package/type/name form
            val packageName = parsedUri.authority
            val type = segments[0]
            val entry = segments[1]
            return context.resources.getIdentifier(entry, type, packageName)
        } else if (segments.size == 1) { // numeric id form
            return Integer.parseInt(segments[0])
        } else {
            throw IllegalArgumentException()
        }
    }
}
