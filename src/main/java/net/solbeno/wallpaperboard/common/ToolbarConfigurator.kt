/*
 * Sets up an activity's toolbar as its support action bar and fills the title and author TextViews
 * inside it. Both methods look up R.id.toolbar from the wallpaperboard R class, so the activity's
 * layout must contain that view.
 */
package net.solbeno.wallpaperboard.common

import android.support.annotation.DrawableRes
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.TextView

import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.wallpaperboard.R

class ToolbarConfigurator(private val screenUtil: ScreenUtil) {

    /**
     * Init toolbar
     */
    fun initToolbar(
        activity: AppCompatActivity,
        @DrawableRes navigationIcon: Int
    ) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val toolbarParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
        val statusbarHeight = screenUtil.getStatusBarHeight()
        // The toolbar grows by the status bar height and gets the same top padding, so its content
        // keeps its size but sits below the status bar. For example, a 56 px toolbar with a 24 px
        // status bar becomes 80 px tall with 24 px of padding.
        toolbarParams.height += statusbarHeight
        toolbar.layoutParams = toolbarParams
        toolbar.setPadding(0, statusbarHeight, 0, 0)
        activity.setSupportActionBar(toolbar)

        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The built-in title is hidden and blanked; the title is shown through the toolbar's own
        // TextViews instead.
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        activity.supportActionBar?.setHomeAsUpIndicator(navigationIcon)
        activity.supportActionBar?.title = ""
    }

    /**
     * Set title and author in toolbar
     */
    fun setTitleAndAuthor(
        activity: AppCompatActivity,
        title: String,
        author: String
    ) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.title).text = title
        toolbar.findViewById<TextView>(R.id.author)
            .text = activity.getString(net.solbeno.wallpaperboard.nature.R.string.author_line, author)
    }

}
