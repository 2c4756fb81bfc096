/*
 * Defines prediction storage: an observable lookup by sign and date, insertion, and date-based
 * removal.
 */
package net.solbeno.bamboomodellib.horoscope

import android.arch.lifecycle.LiveData

interface HoroscopePredictionDao {
    fun getPrediction(zodiacSignIndex: Int, year: Int, month: Int, day: Int): LiveData<HoroscopePredictionData>

    fun insert(item: HoroscopePredictionData)

    fun deleteOlder(year: Int, month: Int, day: Int)
}
