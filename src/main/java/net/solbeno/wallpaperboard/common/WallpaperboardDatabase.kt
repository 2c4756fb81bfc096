/*
 * A Room database that holds horoscope predictions as a process-wide singleton. initialize must
 * run before getInstance, which otherwise throws. initialize also launches a coroutine that passes
 * yesterday's date to the DAO's deleteOlder.
 */
package net.solbeno.wallpaperboard.common

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import java.util.Calendar

import kotlinx.coroutines.experimental.launch

import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionData
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionDao

@Database(entities = arrayOf(HoroscopePredictionData::class), version = 1, exportSchema = false)
abstract class WallpaperboardDatabase : RoomDatabase() {

    abstract fun horoscopePredictionDao(): HoroscopePredictionDao

    companion object {
        private var INSTANCE: WallpaperboardDatabase? = null

        fun initialize(context: Context) {
            INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    WallpaperboardDatabase::class.java, "wallpaperboard.db"
            )
                    .fallbackToDestructiveMigration()
                    .build()
            INSTANCE!!.deleteOlderThanYesterday()
        }

        fun getInstance(): WallpaperboardDatabase {
            return INSTANCE ?: throw IllegalStateException("Not yet initialized")
        }
    }

    private fun deleteOlderThanYesterday() {
        launch {
            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DATE, -1)
            horoscopePredictionDao().deleteOlder(
                    yesterday.get(Calendar.YEAR),
                    yesterday.get(Calendar.MONTH) + 1,
                    yesterday.get(Calendar.DATE)
            )
        }
    }

}
