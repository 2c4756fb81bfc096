/*
 * Response body; only the card1 text is read.
 */
package net.solbeno.bamboomodellib.horoscope

data class HoroscopePredictionWeb(
    val card1: String? = null
)
