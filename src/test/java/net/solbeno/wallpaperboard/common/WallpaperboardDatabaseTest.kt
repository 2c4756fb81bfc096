/*
 * Checks that WallpaperboardDatabase.initialize deletes horoscope predictions older than
 * yesterday. Rows for several days are inserted on a worker thread, then initialize runs again.
 * The DAO's LiveData query for each day is then observed, and the test waits until today's and
 * yesterday's rows come back while the older days emit null.
 */
package net.solbeno.wallpaperboard.common

import android.arch.lifecycle.Observer
import java.util.Calendar
import kotlin.concurrent.thread
import net.solbeno.bamboomodellib.awaitCondition
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpaperboardDatabaseTest {

    /**
     * Calendar months are zero-based, so 1 is added. For example, a Calendar month of 0 becomes
     * month 1 in the triple.
     */
    private fun daysAgo(days: Int): Triple<Int, Int, Int> {
        val date = Calendar.getInstance()
        date.add(Calendar.DATE, -days)
        return Triple(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE))
    }

    /** What the DAO's query emits for sign 1 on that day. */
    private fun predictionsOn(days: Int): List<HoroscopePredictionData?> {
        val (year, month, day) = daysAgo(days)
        val liveData = WallpaperboardDatabase.getInstance().horoscopePredictionDao().getPrediction(1, year, month, day)
        val emitted = mutableListOf<HoroscopePredictionData?>()
        liveData.observeForever(Observer { emitted.add(it) })
        return emitted
    }

    @Test
    fun initializeRemovesPredictionsOlderThanYesterday() {
        val context = RuntimeEnvironment.getApplication()
        WallpaperboardDatabase.initialize(context)
        val dao = WallpaperboardDatabase.getInstance().horoscopePredictionDao()
        // Room rejects queries on the main thread by default, so inserts run on a worker thread.
        // join ensures all rows exist before the second initialize.
        thread {
            // Inserts rows for 0, 20 and 40 days ago.
            for (days in 0..40 step 20) {
                val (year, month, day) = daysAgo(days)
                dao.insert(HoroscopePredictionData(0, 1, year, month, day, "$days days ago"))
            }
            val (year, month, day) = daysAgo(1)
            dao.insert(HoroscopePredictionData(0, 1, year, month, day, "yesterday"))
        }.join()

        // The second call performs the cleanup over the rows inserted above.
        WallpaperboardDatabase.initialize(context)

        val today = predictionsOn(0)
        val yesterday = predictionsOn(1)
        val older = listOf(predictionsOn(20), predictionsOn(40))
        // A null as the last emission means no row is left for that day.
        awaitCondition { older.all { it.isNotEmpty() && it.last() == null } }
        awaitCondition { today.isNotEmpty() && yesterday.isNotEmpty() }
        assertEquals("0 days ago", today.last()!!.prediction)
        assertEquals("yesterday", yesterday.last()!!.prediction)
    }
}
