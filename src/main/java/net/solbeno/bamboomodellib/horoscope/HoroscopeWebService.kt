/*
 * Retrofit interface that fetches a prediction from a full relative URL, with a helper that builds
 * that URL.
 */
package net.solbeno.bamboomodellib.horoscope

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface HoroscopeWebService {

    @GET
    fun getPrediction(@Url url: String): Call<HoroscopePredictionWeb>

    companion object {
        // The path resolves against the Retrofit base URL; the values are inserted as given, and
        // %20 is the space before the sign name.
        fun getPredictionUrl(
            userName: String,
            password: String,
            zodiacSignName: String
        ) =
            "index.php" +
                    "?username=$userName" +
                    "&password=$password" +
                    "&command=horoscope%20$zodiacSignName" +
                    "&format=json" +
                    "&lang=EN"
    }

}
