/*
 * Holds one prediction text for a sign index and calendar date.
 */
package net.solbeno.bamboomodellib.horoscope

data class HoroscopePredictionData(
    val id: Long,
    val zodiacSignIndex: Int = 0,
    val year: Int = 0, val month: Int = 0, val day: Int = 0,
    val prediction: String = ""
)
