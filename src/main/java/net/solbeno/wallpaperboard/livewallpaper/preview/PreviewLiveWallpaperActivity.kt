/*
 * Previews a wallpaper image under a chosen effect on a GL surface and then applies it as either a
 * static or a live wallpaper. onCreate builds the renderer, toolbar, horizontal effect list and
 * click handlers, then selects the first effect and starts loading the image. onEffectClicked
 * swaps the effect, its LiveData observer and its preview controller, while loadWallpaper hands
 * the loaded bitmap to the renderer. Renderer work is queued onto the GL thread with queueEvent,
 * and UI work goes back through the main-thread handler. The fab downloads the image into the
 * files dir before handing that path to LiveWallpaperHelper, whose results arrive through
 * onSuccess, onFailure and onActivityResult.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File

import kotlinx.android.synthetic.main.activity_preview_live_wallpaper.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import net.solbeno.bamboolivewallpaperlib.LiveWallpaperHelper
import net.solbeno.bamboolivewallpaperlib.effects.VideoFadeEffect
import net.solbeno.bamboolivewallpaperlib.renderer.LiveWallpaperRenderer
import net.solbeno.bamboouilib.dialog.InfoDialog
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.wallpaperboard.R
import net.solbeno.wallpaperboard.common.EventBus
import net.solbeno.wallpaperboard.common.FileCopy
import net.solbeno.wallpaperboard.common.MenuHandler
import net.solbeno.wallpaperboard.common.PreviewHelper
import net.solbeno.wallpaperboard.common.ToolbarConfigurator
import net.solbeno.wallpaperboard.livewallpaper.EffectFactory
import net.solbeno.wallpaperboard.livewallpaper.LiveWallpaperInitHelper
import net.solbeno.wallpaperboard.livewallpaper.LiveWallpaperTouchHelper
import net.solbeno.wallpaperboard.livewallpaper.service.WallpaperboardLiveWallpaperService
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperFailureEvent
import net.solbeno.wallpaperboard.tracking.events.SetLiveWallpaperSuccessEvent
import net.solbeno.wallpaperboard.tracking.events.SetStaticWallpaperEvent

class PreviewLiveWallpaperActivity : AppCompatActivity() {

    companion object {
        /**
         * Keys carry the class's canonical name as a prefix; EXTRA_TITLE, EXTRA_AUTHOR and
         * EXTRA_URL are read through intent.extras!!, so starting this activity without extras
         * throws.
         */
        val EXTRA_ID = PreviewLiveWallpaperActivity::class.java.canonicalName + ".EXTRA_ID"
        val EXTRA_URL = PreviewLiveWallpaperActivity::class.java.canonicalName + ".EXTRA_URL"
        val EXTRA_TITLE = PreviewLiveWallpaperActivity::class.java.canonicalName + ".EXTRA_TITLE"
        val EXTRA_AUTHOR = PreviewLiveWallpaperActivity::class.java.canonicalName + ".EXTRA_AUTHOR"
        val EXTRA_INFO_MESSAGE = PreviewLiveWallpaperActivity::class.java.canonicalName + ".EXTRA_INFO_MESSAGE"
    }

    private val toolbarConfigurator = ToolbarConfigurator(ScreenUtil())
    private val previewHelper = PreviewHelper()
    /**
     * Created once in onCreate and handed to each controller's onEffectSelected, so every effect
     * reuses one Toast instance.
     */
    private lateinit var previewHelpToast: Toast

    private lateinit var renderer: LiveWallpaperRenderer
    private lateinit var adapter: EffectPreviewAdapter
    /**
     * Assigned only in onEffectClicked; the call for item 0 at the end of onCreate is what sets it
     * before the fab and arrow listeners can use it.
     */
    private lateinit var effectPreviewController: EffectPreviewController
    /**
     * Null until the first effect is chosen; kept so the previous effect's observers can be
     * removed on each switch.
     */
    private var effectLiveData: LiveData<Any>? = null
    private val wallpaperHelper = LiveWallpaperHelper()
    /**
     * Written on the main thread when Glide finishes and read inside GL-thread closures, hence the
     * null checks there.
     */
    private var wallpaperBitmap: Bitmap? = null

    private lateinit var viewModel: PreviewActivityViewModel
    private lateinit var menuHandler: MenuHandler
    private lateinit var liveWallpaperTouchHelper: LiveWallpaperTouchHelper
    /**
     * Built during construction on the main thread, so handler.post from the GL thread runs its
     * block on the main looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_live_wallpaper)

        val self = this
        // The renderer is stored through also before the touch helper on the next line is given
        // it.
        LiveWallpaperInitHelper().initGlSurfaceView(glSurfaceView, LiveWallpaperRenderer(self, glSurfaceView, true).also { renderer = it })
        liveWallpaperTouchHelper = LiveWallpaperTouchHelper(self, glSurfaceView, renderer)
        // Returning true consumes every touch, so the surface receives the whole gesture.
        glSurfaceView.setOnTouchListener { _, motionEvent ->
            liveWallpaperTouchHelper.handleTouchEvent(motionEvent)
            true
        }
        previewHelpToast = Toast.makeText(self, "", Toast.LENGTH_SHORT)

        val title = intent.extras!!.getString(EXTRA_TITLE)
        val author = intent.extras!!.getString(EXTRA_AUTHOR)

        toolbarConfigurator.initToolbar(this, R.drawable.ic_arrow_back)
        toolbarConfigurator.setTitleAndAuthor(this, title, author)

        viewModel = ViewModelProviders.of(this).get(PreviewActivityViewModel::class.java)

        adapter = EffectPreviewAdapter { effectItem, position ->
            onEffectClicked(effectItem, position)
        }
        // The id strings select both the effect in EffectFactory and the controller in
        // createEffectPreviewController; "EmptyEffect" also makes the fab set a static wallpaper,
        // and 0 means no icon.
        adapter.setItems(listOf(EffectItem(getString(R.string.bambooLiveWallpaperEmptyEffectTitle), "EmptyEffect", 0),
                EffectItem(getString(R.string.bambooLiveWallpaperCalendarEffectTitle), "CalendarEffect", R.drawable.ic_calendar),
                EffectItem(getString(R.string.bambooLiveWallpaperHoroscopeEffectTitle), "HoroscopeEffect", R.drawable.bamboolivewallpaper_horoscope_libra_white),
                EffectItem(getString(R.string.bambooLiveWallpaperRippleEffectTitle), "RippleEffect", R.drawable.ic_ripple)))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(self, RecyclerView.HORIZONTAL, false)

        menuHandler = MenuHandler(this)

        fab.setOnClickListener {
            effectPreviewController.onApplyClicked()

            launch(UI) {
                val path = "file://" + "${filesDir?.absolutePath}${File.separatorChar}applied_wallpaper.jpg"
                // Glide's submit().get() blocks until the download ends, so it runs on CommonPool
                // and the UI coroutine only awaits it. A failed download is reported as a failure.
                try {
                    async(CommonPool) {
                        val imagePath = Glide.with(this@PreviewLiveWallpaperActivity).download(intent.getStringExtra(EXTRA_URL)).submit().get()
                        FileCopy().copy(self, imagePath.absolutePath, Uri.parse(path).path)
                    }.await()
                } catch (e: Exception) {
                    // The catch runs in the UI coroutine, so the Toast can be shown directly here.
                    Toast.makeText(self, R.string.bambooLiveWallpaperCannotSetWallpaper, Toast.LENGTH_SHORT).show()
                    onFailure()
                    // Leaves the coroutine so no tracking event is posted and no wallpaper is set
                    // after a failed download or copy.
                    return@launch
                }

                // The effect to apply is taken from the adapter's current selection rather than
                // from the preview controller.
                val item = adapter.getItem(adapter.getSelectedItemPosition())
                if(item.effectId == "EmptyEffect") {
                    // The tracking event is posted before the set call, so it is sent whatever the
                    // outcome.
                    EventBus.INSTANCE.bus.post(SetStaticWallpaperEvent(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TITLE)))
                    wallpaperHelper.setStaticWallpaper(this@PreviewLiveWallpaperActivity, path, onSuccess = onSuccess, onFinished = {})
                } else {
                    EventBus.INSTANCE.bus.post(SetLiveWallpaperEvent(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TITLE), item.effectId))
                    // Only onSuccess is passed here; onFailure reaches the helper through
                    // handleActivityResult.
                    wallpaperHelper.setLiveWallpaper(WallpaperboardLiveWallpaperService::class.java, this@PreviewLiveWallpaperActivity,
                            path, item.effectId, onSuccess)
                }
            }
        }

        leftArrow.setOnClickListener {
            effectPreviewController.onLeftArrowClick()
        }
        rightArrow.setOnClickListener {
            effectPreviewController.onRightArrowClick()
        }

        // Set initial effect
        onEffectClicked(adapter.getItem(0), 0)

        // Runs after the first effect is queued, so the bitmap callback finds an active effect to
        // set up.
        loadWallpaper()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued so that destroy runs on the GL thread alongside the renderer's other work.
        glSurfaceView.queueEvent {
            renderer.effect.destroy()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wallpaperHelper.handleActivityResult(this, requestCode, resultCode,
                intent.getStringExtra(EXTRA_URL), onSuccessLiveWallpaper = onSuccess, onFailureLiveWallpaper = onFailure, onSuccessStaticWallpaper = onSuccess, onFinishedStaticWallpaper = {})
    }

    /**
     * Property initializers run when the activity is constructed, so both lambdas exist before
     * onCreate and onActivityResult refer to them.
     */
    private val onSuccess: () -> Unit = {
        EventBus.INSTANCE.bus.post(SetLiveWallpaperSuccessEvent())
        previewHelper.showSuccessPage(this@PreviewLiveWallpaperActivity, intent.getStringExtra(EXTRA_URL))
        finish()
    }
    private val onFailure: () -> Unit = {
        EventBus.INSTANCE.bus.post(SetLiveWallpaperFailureEvent())
    }

    override fun onResume() {
        super.onResume()
        glSurfaceView.onResume()
        glSurfaceView.queueEvent {
            // Queued after glSurfaceView.onResume so the renderer resumes drawing once its thread
            // is running again.
            renderer.handleVisibilityChange(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The visibility change is queued before glSurfaceView.onPause, the reverse of the order
        // in onResume.
        glSurfaceView.queueEvent {
            renderer.handleVisibilityChange(false)
        }
        glSurfaceView.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // The result of super is ignored; whether a menu shows is up to menuHandler.
        return menuHandler.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.info -> {
                InfoDialog().show(this, intent.getStringExtra(EXTRA_INFO_MESSAGE),
                        getString(R.string.keywords),
                        intent.getStringExtra(EXTRA_ID), R.color.colorAccent)
                // This return exits the function itself, not just the when branch.
                return true
            }
            else -> menuHandler.onOptionsItemSelected(item)
        }
    }

    private fun loadWallpaper() {
        val url = intent.extras!!.getString(EXTRA_URL)
        // Posting defers the Glide request until onCreate has returned; the bitmap then goes to
        // the renderer on the GL thread.
        Handler().post {
            Glide.with(this@PreviewLiveWallpaperActivity)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            wallpaperBitmap = resource
                            glSurfaceView.queueEvent {
                                // Re-reads the field on the GL thread and skips the setup if it is
                                // null.
                                wallpaperBitmap?.let {
                                    renderer.setupEffectAndRender(it)
                                    renderer.handleVisibilityChange(true)
                                }
                            }
                        }
                    })
        }
    }

    private fun onEffectClicked(effectItem: EffectItem, position: Int) {
        // Clicking the item that is already selected does nothing, so the effect is not recreated.
        if (!effectItem.isSelected) {
            // Clears the old selection before marking the new position, so only one item stays
            // selected.
            adapter.setItemSelected(adapter.getSelectedItemPosition(), false)
            adapter.setItemSelected(position, true)
            val effect = EffectFactory().createEffect(effectItem.effectId, renderer, this, true)

            // Give ViewModel to the effect preview controller and save reference to the current LiveData from ViewModel and
            // observe it.
            effectLiveData?.removeObservers(this)
            effectLiveData = viewModel.getEffectLiveData(effect.id)
            effectLiveData!!.observe(this, Observer {
                // The progress bar hides on the first value delivered for the current effect.
                progressBar.visibility = View.GONE
                glSurfaceView.queueEvent {
                    // Data is applied and a frame requested on the GL thread, where the renderer's
                    // other calls run.
                    effect.setData(it)
                    renderer.requestRender()
                }
            })

            effectPreviewController = createEffectPreviewController(effectItem.effectId, this, adapter,
                    effectLiveData!!, renderer)

            glSurfaceView.queueEvent {
                renderer.setActiveEffect(effect)
                // If Glide has not delivered yet this is skipped, and the bitmap callback in
                // loadWallpaper does the setup later.
                wallpaperBitmap?.let {
                    renderer.setupEffectAndRender(it)
                }
                renderer.handleVisibilityChange(true)

                // Posts back to the main thread only after the renderer has switched effects on
                // the GL thread.
                handler.post {
                    // This triggers UI updates so it needs to be executed on the main thread
                    effectPreviewController.onEffectSelected(effect, previewHelpToast)
                }
            }
        }
    }

    private fun createEffectPreviewController(effectId: String, activity: AppCompatActivity, adapter: EffectPreviewAdapter,
                                             effectLiveData: LiveData<Any>, renderer: LiveWallpaperRenderer): EffectPreviewController {
        // "HoroscopeEffect" and VideoFadeEffect.ID get dedicated controllers; every other id,
        // "EmptyEffect" included, gets the base EffectPreviewController.
        return when (effectId) {
            "HoroscopeEffect" -> HoroscopePreviewController(activity, adapter, effectLiveData, renderer)
            VideoFadeEffect.ID -> VideoFadeEffectPreviewController(activity, adapter, effectLiveData, renderer)
            else -> EffectPreviewController(activity, adapter, effectLiveData, renderer)
        }
    }
}
