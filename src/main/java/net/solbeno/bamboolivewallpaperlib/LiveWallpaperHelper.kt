package net.solbeno.bamboolivewallpaperlib

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

/**
 * Prepares a wallpaper for being set and launches the wallpaper picker.
 */
class LiveWallpaperHelper {

    /**
     * Request codes tell handleActivityResult which flow returned. The host activity must not
     * reuse these values for its own requests.
     */
    private val SET_LIVE_WALLPAPER_REQUEST_CODE = 1212
    private val WRITE_SETTINGS_FOR_STATIC_WALLPAPER_REQUEST_CODE = 1313

    /**
     * Downloads the image at [wallpaperUrl] and sets it as the static wallpaper.
     * @param activity The activity to use as a context and as an originator for startActivityForResult.
     * @param wallpaperUrl A url that will point to a static image, that will be used as the static wallpaper.
     * @param onSuccess Will be called after the static wallpaper was set.
     * @param onFinished Will always be called from a finally{} block.
     */
    fun setStaticWallpaper(
            activity: Activity,
            wallpaperUrl: String,
            onSuccess: () -> Unit,
            onFinished: () -> Unit) {

        // This binds the activity's startActivityForResult, so the result arrives in that
        // activity's onActivityResult. That method has to forward it to handleActivityResult.
        setStaticWallpaper(
                activity,
                wallpaperUrl,
                activity::startActivityForResult,
                onSuccess,
                onFinished
        )
    }


    private fun setStaticWallpaper(
            context: Context,
            wallpaperUrl: String,
            startActivityForResult: (intent: Intent, requestCode: Int) -> Unit,
            onSuccess: () -> Unit,
            onFinished: () -> Unit) {

        // Convert background Url to a static file, then set it as the wallpaper.
        Glide.with(context)
                .downloadOnly()
                .load(wallpaperUrl)
                .into(object : SimpleTarget<File>() {
                    // Glide calls this only when the download succeeds.
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // This resolves to the File overload below, not back to this method.
                        setStaticWallpaper(context, resource, startActivityForResult, onSuccess, onFinished)
                    }

                    // A failed download reaches onFinished alone.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        onFinished()
                    }
                })
    }

    fun setLiveWallpaper(
            liveWallpaperService: Class<*>,
            activity: Activity,
            wallpaperUrl: String,
            effectId: String,
            onSuccess: () -> Unit) {

        setLiveWallpaper(
                liveWallpaperService,
                activity,
                wallpaperUrl,
                effectId,
                activity::startActivityForResult,
                onSuccess
        )
    }

    private fun setLiveWallpaper(
            liveWallpaperService: Class<*>,
            context: Context,
            wallpaperUrl: String,
            effectId: String,
            startActivityForResult: (intent: Intent, requestCode: Int) -> Unit,
            onSuccess: () -> Unit) {

        // Save off the url that will be used by this wallpaper.
        LiveWallpaperPreferences.setWallpaperUrl(context, wallpaperUrl)
        // The url and effect are stored before either branch runs. That way the service reads them
        // whether the picker opens or the component is already active.
        LiveWallpaperPreferences.setEffectId(context, effectId)

        // Start the actual call to set the live wallpaper.
        val wallpaperManager = WallpaperManager.getInstance(context.applicationContext)

        val componentName = ComponentName(context, liveWallpaperService)
        // This is null when the current wallpaper is not a live one.
        val currentWallpaperInfo = wallpaperManager.wallpaperInfo

        // If the current live wallpaper is already the one we want, then just finalize it.
        if (currentWallpaperInfo != null && (currentWallpaperInfo.component == componentName)) {
            // When this service is already the wallpaper, no picker opens. onSuccess then runs
            // right away instead of through handleActivityResult.
            finalizeSetLiveWallpaper(context, onSuccess)
        } else {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            // The component extra names this service for the system picker to show.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
            try {
                // This will launch the system Live Wallpaper selection screen.
                startActivityForResult(intent, SET_LIVE_WALLPAPER_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                // No callback runs on this path, so the caller only learns of the failure through
                // the toast.
                Toast.makeText(context, R.string.bambooLiveWallpaperCannotSetWallpaper, Toast.LENGTH_SHORT).show()
                LiveWallpaperLogger.logException(e)
            }
        }
    }

    /**
     * Handles certain request codes for Live Wallpaper, such as when user finishes selecting their wallpaper. Call this
     * from [Activity.onActivityResult]
     * @param requestCode The requestCode provided by [Activity.onActivityResult].
     * @param resultCode The resultCode provided by [Activity.onActivityResult].
     * @param onSuccessLiveWallpaper Will be called after the Live Wallpaper successfully set.
     * @param onFailureLiveWallpaper Will be called if user didn't choose to set the Live Wallpaper.
     * @param onFinishedStaticWallpaper Will be called no matter what after setting a static wallpaper.
     */
    fun handleActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            wallpaperUrl: String,
            onSuccessLiveWallpaper: () -> Unit,
            onFailureLiveWallpaper: () -> Unit,
            onSuccessStaticWallpaper: () -> Unit,
            onFinishedStaticWallpaper: () -> Unit) {

        // Dialogs must not be shown while the activity is finishing.
        if (activity.isFinishing) return

        handleActivityResult(
                activity,
                requestCode,
                resultCode,
                wallpaperUrl,
                activity::startActivityForResult,
                onSuccessLiveWallpaper,
                onFailureLiveWallpaper,
                onSuccessStaticWallpaper,
                onFinishedStaticWallpaper
        )
    }

    private fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        wallpaperUrl: String,
        startActivityForResult: (intent: Intent, requestCode: Int) -> Unit,
        onSuccessLiveWallpaper: () -> Unit,
        onFailureLiveWallpaper: () -> Unit,
        onSuccessStaticWallpaper: () -> Unit,
        onFinishedStaticWallpaper: () -> Unit
        ) {
        // Only RESULT_OK counts as success. Cancel or any other code calls onFailureLiveWallpaper.
        // A write-settings result retries only if the permission is now granted. Otherwise no
        // callback runs, not even onFinishedStaticWallpaper. Other request codes are ignored, so
        // every result can be forwarded here.
        if (requestCode == SET_LIVE_WALLPAPER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finalizeSetLiveWallpaper(context, onSuccessLiveWallpaper)
            } else {
                onFailureLiveWallpaper()
            }

        } else if (requestCode == WRITE_SETTINGS_FOR_STATIC_WALLPAPER_REQUEST_CODE
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && Settings.System.canWrite(context.applicationContext)) {
            // Redo setting static wallpaper.
            setStaticWallpaper(
                context,
                wallpaperUrl,
                startActivityForResult,
                onSuccessStaticWallpaper,
                onFinishedStaticWallpaper
            )
        }
    }

    // Sets up preferences for the new live wallpaper
    private fun finalizeSetLiveWallpaper(context: Context, onSuccess: () -> Unit) {
        // Alert header text to display once the user launches wallpaper
        LiveWallpaperPreferences.setShowHelpText(context, true)
        onSuccess()
    }

    // Set specified static wallpaper.
    private fun setStaticWallpaper(
        context: Context,
        file: File,
        startActivityForResult: (intent: Intent, requestCode: Int) -> Unit,
        onSuccess: () -> Unit,
        onFinished: () -> Unit) {
        try {
            val wallpaperManager =  WallpaperManager.getInstance(context.applicationContext)
            // The file is the one Glide downloaded for the url.
            file.absoluteFile.inputStream().use { inStream -> wallpaperManager.setStream(inStream) }
            onSuccess()
        } catch (e : SecurityException) {
            // After a SecurityException, the toast appears only when the permission is already
            // held. Otherwise a dialog leads to the settings screen, and the retry happens in
            // handleActivityResult.
            LiveWallpaperLogger.logException(e)
            // Request the write settings permission if it is missing.
            val alreadyHasPermission = ensureSettingsPermission(context, startActivityForResult)
            if (alreadyHasPermission) {
                // Warn the user via toast that we can't set the wallpaper.
                Toast.makeText(
                    context,
                    R.string.bambooLiveWallpaperCannotSetWallpaper,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } finally {
            // This also runs while the permission dialog is still open. If the user grants the
            // permission, the retry calls onFinished a second time.
            onFinished()
        }
    }

    /**
     * Returns true when no runtime grant is needed (below M) or when it is already held. Returns
     * false once the dialog is shown, before the user answers.
     */
    private fun ensureSettingsPermission (
        context: Context,
        startActivityForResult: (intent: Intent, requestCode: Int) -> Unit ):
        Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (Settings.System.canWrite(context.applicationContext)) return true

        AlertDialog.Builder(context)
            .setTitle(R.string.bambooLiveWallpaperPermissionDialogTitle)
            .setMessage(R.string.bambooLiveWallpaperPermissionDialogMessage)
            .setPositiveButton(android.R.string.ok,  object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent =  Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // The package uri opens the write-settings page for this app.
                    intent.data = Uri.parse("package:" + context.packageName)

                    try {
                        startActivityForResult(intent, WRITE_SETTINGS_FOR_STATIC_WALLPAPER_REQUEST_CODE )
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, R.string.bambooLiveWallpaperCannotSetWallpaper, Toast.LENGTH_SHORT).show()
                        LiveWallpaperLogger.logException(e)
                    }
                }
            })
            .create()
            .show()

        // show() does not block, so this returns before the user taps OK.
        return false
    }
}
