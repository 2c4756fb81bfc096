/*
 * Draws the current month as a grid of views. A header row of two-letter weekday names is ordered
 * from the locale's first day of the week, followed by six rows of dates starting with the week
 * that holds the first of the month. updateLayout builds the grid, and the helpers pick the
 * weekday order and the first date shown. The day stored in textureDay lets isUpdateNeeded ask for
 * a rebuild. Today is highlighted, other dates of the month are shown, and dates of neighbouring
 * months keep their cell but stay invisible.
 */
package net.solbeno.bamboolivewallpaperlib.effects.calendar

import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.solbeno.bamboolivewallpaperlib.R
import net.solbeno.bamboolivewallpaperlib.renderer.LayoutTexture
import java.util.Calendar
import java.util.Locale

class CalendarMonthTexture : LayoutTexture() {
    /**
     * Day of the year (1 to 366) the grid was last built for. Starting at 0 makes the first
     * isUpdateNeeded call return true.
     */
    private var textureDay: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.bamboolivewallpaper_calendar2_month
    }

    /**
     * The day is compared, so the page is rebuilt when today moves, and with it the month.
     */
    override fun isUpdateNeeded(): Boolean {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != textureDay
    }

    override fun updateLayout(rootLayout: ViewGroup) {
        val inflater = LayoutInflater.from(rootLayout.context)
        val today = Calendar.getInstance()
        val weekdayList = getWeekdayList()

        val monthName = rootLayout.findViewById<AppCompatTextView>(R.id.monthName)
        monthName.text = today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US)

        val daysInWeek = weekdayList.size
        val gridLayout = rootLayout.findViewById<GridLayout>(R.id.gridLayout)
        // Row 0 holds weekday names and rows 1 to 6 hold weeks. The 6 × 7 = 42 cells fit any
        // month, since 31 days after 6 leading days need only 37.
        gridLayout.columnCount = daysInWeek
        gridLayout.rowCount = 7

        weekdayList.forEachIndexed { weekday_idx, (_, weekdayName) ->
            val dayNameView = inflater.inflate(R.layout.bamboolivewallpaper_calendar2_month_dayname, gridLayout, false) as TextView
            // Shortens the US short name, such as "Wed", to its first two letters, "We".
            dayNameView.text = weekdayName.substring(0, 2)
            dayNameView.setTypeface(
                    dayNameView.typeface,
                    if (weekdayList[weekday_idx].first == Calendar.SUNDAY) Typeface.BOLD else Typeface.NORMAL
            )
            val dayNameParams = GridLayout.LayoutParams()
            dayNameParams.setGravity(Gravity.FILL_HORIZONTAL)
            dayNameParams.columnSpec = GridLayout.spec(weekday_idx, 1f)
            dayNameParams.rowSpec = GridLayout.spec(0, 1)
            dayNameView.layoutParams = dayNameParams
            gridLayout.addView(dayNameView, dayNameParams)
        }

        val dayOfPage = getFirstDayOfCalendarPage(weekdayList)
        for (weekIdx in 1..6) {

            for (weekdayIdx in 0..daysInWeek - 1) {
                val dayView = inflater.inflate(R.layout.bamboolivewallpaper_calendar2_month_day, gridLayout, false)
                val dayBody = dayView.findViewById<TextView>(R.id.dayOfMonth)
                // dayOfPage is one Calendar moved forward a day per cell, so dates run on across
                // the month end into the next month.
                dayBody.text = dayOfPage[Calendar.DAY_OF_MONTH].toString()

                val dayBodyParams = GridLayout.LayoutParams()
                dayBodyParams.setGravity(Gravity.FILL_HORIZONTAL)
                dayBodyParams.columnSpec = GridLayout.spec(weekdayIdx, 1f)
                dayBodyParams.rowSpec = GridLayout.spec(weekIdx, 1)
                dayView.layoutParams = dayBodyParams

                if (isToday(dayOfPage)) {
                    dayBody.visibility = View.VISIBLE
                    dayBody.textSize = 16f
                    dayBody.setTypeface(dayBody.typeface, Typeface.BOLD)
                    dayBody.setTextColor(ResourcesCompat.getColor(rootLayout.context.resources, android.R.color.black, null))
                    dayBody.setBackgroundResource(R.drawable.bamboolivewallpaper_calendar_today_background)
                } else if (isCurrentMonth(dayOfPage)) {
                    dayBody.visibility = View.VISIBLE
                    dayBody.textSize = 14f
                    dayBody.setTypeface(dayBody.typeface, Typeface.NORMAL)
                    dayBody.setTextColor(ResourcesCompat.getColor(rootLayout.context.resources, android.R.color.white, null))
                    dayBody.background = null
                } else {
                    // INVISIBLE rather than GONE keeps the cell in the grid, so the other dates
                    // stay in their columns.
                    dayBody.visibility = View.INVISIBLE
                }

                // Runs after the branches above, so Sundays are bold whatever their kind,
                // including today.
                if (isSunday(dayOfPage)) {
                    dayBody.setTypeface(dayBody.typeface, Typeface.BOLD)
                }

                gridLayout.addView(dayView, dayBodyParams)
                dayOfPage.add(Calendar.DAY_OF_MONTH, 1)
            }
        }

        // This is recorded only after the layout is built, so isUpdateNeeded stays false until the
        // next day.
        textureDay = today.get(Calendar.DAY_OF_YEAR)
    }

    private fun getWeekdayList(): List<Pair<Int, String>> {
        val cal = Calendar.getInstance()
        // Gives a map from short names to DAY_OF_WEEK values. It is inverted and sorted by value,
        // giving Sunday (1) through Saturday (7).
        val weekdaysByName = cal.getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)
        val namesByWeekday = mutableMapOf<Int, String>()
        for ((k, v) in weekdaysByName) {
            namesByWeekday[v] = k
        }
        val orderedNames = namesByWeekday.toSortedMap().toList()
        val firstDayOfWeek = cal.firstDayOfWeek
        // With a Monday-first locale, Monday sits at index 1, so rotating left by 1 yields Mon
        // through Sun.
        val rotationIdx = orderedNames.indexOfFirst { it.first == firstDayOfWeek }
        return rotateListLeft(orderedNames, rotationIdx)
    }

    /**
     * A negative index rotates right instead; with -1 the last element moves to the front.
     */
    private fun <T> rotateListLeft(list: List<T>, rotationIdx: Int): List<T> {
        if (rotationIdx == 0) {
            return list
        } else if (rotationIdx > 0) {
            return list.drop(rotationIdx) + list.take(rotationIdx)
        } else {
            return list.takeLast(-rotationIdx) + list.dropLast(-rotationIdx)
        }
    }

    private fun getFirstDayOfCalendarPage(weekdayList: List<Pair<Int, String>>): Calendar {
        val firstOfMonth = Calendar.getInstance().run { set(Calendar.DAY_OF_MONTH, 1); this }
        val firstOfMonthWeekday = firstOfMonth.get(Calendar.DAY_OF_WEEK)
        // The index counts the leading days taken from the previous month. For example, a month
        // starting on Wednesday with a Monday-first week gives 2, so the page starts two days
        // earlier, on Monday.
        val firstOfMonthIndex = weekdayList.indexOfFirst { it.first == firstOfMonthWeekday }
        val firstDayOfCalendarPage = firstOfMonth.clone() as Calendar
        firstDayOfCalendarPage.add(Calendar.DAY_OF_MONTH, -firstOfMonthIndex)
        return firstDayOfCalendarPage
    }

    /**
     * Compares year, month and day against a fresh Calendar on each call, so the time of day does
     * not matter.
     */
    private fun isToday(cal: Calendar): Boolean {
        val today = Calendar.getInstance()
        return cal[Calendar.YEAR] == today[Calendar.YEAR] && cal[Calendar.MONTH] == today[Calendar.MONTH] && cal[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]
    }

    private fun isCurrentMonth(cal: Calendar): Boolean {
        val today = Calendar.getInstance()
        return cal[Calendar.YEAR] == today[Calendar.YEAR] && cal[Calendar.MONTH] == today[Calendar.MONTH]
    }

    private fun isSunday(cal: Calendar): Boolean {
        return cal[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
    }
}
