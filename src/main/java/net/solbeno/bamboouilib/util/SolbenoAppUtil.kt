/*
 * Checks whether the package net.solbeno.android is installed and launches it. A failure to launch
 * is reported through a callback rather than an exception.
 */
package net.solbeno.bamboouilib.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager

class SolbenoAppUtil {

    fun isSolbenoInstalled(context: Context): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a missing package, so reaching the
            // next line means it is installed.
            context.packageManager.getPackageInfo("net.solbeno.android", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    fun openSolbenoApp(context: Context, onCannotStart: () -> Unit) {
        context.packageManager.getLaunchIntentForPackage("net.solbeno.android")?.let {
            try {
                context.startActivity(it)
            } catch (e: ActivityNotFoundException) {
                onCannotStart()
            }

        } ?: onCannotStart()
    }
}
