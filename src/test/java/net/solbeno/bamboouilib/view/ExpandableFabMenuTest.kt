/*
 * Builds an ExpandableFabMenu around a FloatingActionButton inside a CoordinatorLayout and checks
 * what becomes visible as the menu expands, collapses and animates. The first resource belongs to
 * the main button, and the rest become item buttons with labels added to the coordinator; clicks
 * report the icon of the clicked entry. A single entry never expands, an empty list is refused,
 * and the loading animation disables the main button until it is reset.
 */
package net.solbeno.bamboouilib.view

import android.app.Application
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import net.solbeno.bamboouilib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpandableFabMenuTest {

    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }.setup().get()
    private val coordinator = CoordinatorLayout(activity)
    private val fab = FloatingActionButton(activity).apply { id = View.generateViewId() }
    private val clicked = mutableListOf<Int>()

    private fun item(icon: Int) = ExpandableFabMenu.FabResource(icon, android.R.string.ok,
            R.color.bambooUiFabMenuBackground, R.color.bambooUiFabMenuRipple)

    /**
     * Adds the button and makes the coordinator the content view so every view is attached to the
     * activity. Call it only once per test, because it adds the same button each time.
     */
    private fun menu(vararg icons: Int): ExpandableFabMenu {
        coordinator.addView(fab)
        activity.setContentView(coordinator)
        return ExpandableFabMenu(coordinator, fab, icons.map { item(it) }) { clicked.add(it) }
    }

    /**
     * Only the menu's own views are counted; the main button is left out by identity.
     */
    private fun visibleChildren() = (0 until coordinator.childCount).map { coordinator.getChildAt(it) }
            .filter { it !== fab && it.visibility == View.VISIBLE }

    @Test
    fun menuExpandsReportsItemClicksByIconAndCollapsesOnOverlay() {
        menu(android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_edit)
        fab.performClick()
        ShadowLooper.idleMainLooper()
        // overlay, main label, item button, item label
        assertEquals(4, visibleChildren().size)
        // With two entries only one item button shows, and it is the second entry: clicking it
        // reports ic_menu_edit, while the main button reports ic_menu_add.
        val itemButton = visibleChildren().first { it.findViewById<View>(R.id.fabMenuFab) != null }
        itemButton.performClick()
        // While the menu is expanded, the main button reports the first entry, and the overlay
        // stays visible afterwards.
        fab.performClick()
        assertEquals(listOf(android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_add), clicked)
        val label = visibleChildren().mapNotNull { it.findViewById<TextView>(R.id.fabMenuLabel) }
        // Both labels come from android.R.string.ok in item, so both read OK.
        assertEquals(listOf("OK", "OK"), label.map { it.text.toString() })

        // The overlay is the one child that holds neither a button nor a label, and tapping it
        // collapses everything.
        visibleChildren().first { it.findViewById<View>(R.id.fabMenuFab) == null && it.findViewById<View>(R.id.fabMenuLabel) == null }
                .performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, visibleChildren().size)
    }

    @Test
    fun singleItemMenuNeverExpands() {
        val menu = menu(android.R.drawable.ic_menu_add)
        assertFalse(menu.isFabMenuExpandable)
        fab.performClick()
        // With only one entry, neither a click nor a direct expandFabMenu call shows anything.
        menu.expandFabMenu()
        ShadowLooper.idleMainLooper()
        assertEquals(0, visibleChildren().size)
    }

    @Test
    fun loadingAnimationDisablesMainButtonUntilReset() {
        val menu = menu(android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_edit)
        menu.collapseAndStartMainFabAnimation()
        // The animation leaves the main button disabled; collapseAndResetMainFab enables it again,
        // after which a click expands the menu as before.
        assertFalse(fab.isEnabled)
        menu.collapseAndResetMainFab()
        assertTrue(fab.isEnabled)
        fab.performClick()
        assertEquals(4, visibleChildren().size)
    }

    @Test(expected = IllegalArgumentException::class)
    fun emptyListIsRefused() {
        // No icons means an empty resource list, which the constructor rejects with
        // IllegalArgumentException.
        menu()
    }
}
