/*
 * Lets an Activity delegate its options menu by inflating preview_menu. Only the home (up) item is
 * handled, by finishing the activity; any other item, or a null item, returns false so the
 * activity's own handling can run.
 */
package net.solbeno.wallpaperboard.common

import android.app.Activity
import android.view.Menu
import android.view.MenuItem

import net.solbeno.wallpaperboard.nature.R

class MenuHandler(private val activity: Activity) {

    fun onCreateOptionsMenu(menu: Menu?): Boolean {
        activity.menuInflater.inflate(R.menu.preview_menu, menu)
        return true
    }

    fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        return when (itemId) {
            android.R.id.home -> {
                activity.finish()
                true
            }
            else -> false
        }
    }
}
