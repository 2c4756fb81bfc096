/*
 * Supplies today's horoscope prediction for one zodiac sign as observable data. It reads the
 * prediction from a DAO query and falls back to a web request when the database has no row for
 * that sign and date. The class combines two sources: remote config, whose emissions retry a
 * request that failed, and the DAO query for the sign and today's date. That query is replaced
 * when the sign changes or the held value belongs to another day. A fetched prediction is only
 * inserted into the database, and the database source then delivers it as the new value.
 */
package net.solbeno.bamboomodellib.horoscope

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.util.Log

import java.util.Calendar

import kotlinx.coroutines.experimental.launch

import net.solbeno.bamboomodellib.RemoteConfigLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HoroscopePredictionLiveData(
    private val remoteConfigLiveData: RemoteConfigLiveData,
    zodiacSignIndex: Int,
    private val horoscopePredictionDao: HoroscopePredictionDao,
    private val logException: (Throwable, String) -> Unit
) : MediatorLiveData<HoroscopePredictionData>() {

    /**
     * Mutable copy of the constructor argument; every query and network request reads this field,
     * so setZodiacSign takes effect through it.
     */
    private var zodiacSignIndex = zodiacSignIndex

    /**
     * Set while a call is enqueued, so repeated null emissions from the database do not start a
     * second request.
     */
    private var isNetworkRequestPending = false
    /**
     * Set when building Retrofit or the call fails; the remote config source checks it to decide
     * on a retry.
     */
    private var isNetworkRequestFailed = false

    /**
     * Reused by currentDate, which resets its time on every call, so dates follow the device's
     * default time zone.
     */
    private val calendar = Calendar.getInstance()

    /**
     * removeSource needs the same instance that was added, so the current query is kept here until
     * updateDatabaseObserver replaces it.
     */
    private var databaseLiveData = getPredictionFromDatabase()

    init {
        addSource(remoteConfigLiveData) {
            if (isNetworkRequestFailed) {
                // Retry the failed request whenever the remote config changes
                requestPredictionFromNetwork()
            }
        }
        startObservingDatabase()
    }

    /**
     * An unchanged index is ignored, so no query is replaced and no request is made.
     */
    fun setZodiacSign(zodiacSignIndex: Int) {
        if (this.zodiacSignIndex != zodiacSignIndex) {
            this.zodiacSignIndex = zodiacSignIndex
            updateDatabaseObserver()
        }
    }

    /**
     * Registering an observer also checks for a stale value, such as one left over from the
     * previous day.
     */
    override fun observe(
        owner: LifecycleOwner,
        observer: Observer<HoroscopePredictionData>
    ) {
        super.observe(owner, observer)
        keepValueUpToDate()
    }

    override fun observeForever(observer: Observer<HoroscopePredictionData>) {
        super.observeForever(observer)
        keepValueUpToDate()
    }

    /**
     * This may replace the query, but it still returns the held value; a fresh prediction arrives
     * later through the database source.
     */
    override fun getValue(): HoroscopePredictionData? {
        keepValueUpToDate()
        return super.getValue()
    }

    /**
     * A null value is left alone, because the first query is still running or found nothing and a
     * request covers that case.
     */
    private fun keepValueUpToDate() {
        // This uses super.getValue so it does not call back into the overridden getValue.
        val currentValue = super.getValue()
        if (currentValue != null && !isPredictionUpToDate(currentValue)) {
            updateDatabaseObserver()
        }
    }

    private fun isPredictionUpToDate(predictionData: HoroscopePredictionData): Boolean {
        val (year, month, day) = currentDate()
        return predictionData.zodiacSignIndex == zodiacSignIndex
                && predictionData.year == year
                && predictionData.month == month
                && predictionData.day == day
    }

    /**
     * The old source is removed first; if it stayed, its query for the old sign or day would keep
     * overwriting value.
     */
    private fun updateDatabaseObserver() {
        stopObservingDatabase()
        databaseLiveData = getPredictionFromDatabase()
        startObservingDatabase()
    }

    private fun startObservingDatabase() {
        addSource(databaseLiveData) { predictionData ->
            if (predictionData != null) {
                // Make observers re-fire when predictionLiveData arrives from DB
                value = predictionData
            } else {
                // When predictionLiveData is not cached in DB,
                // request from network
                if (!isNetworkRequestPending) {
                    requestPredictionFromNetwork()
                }
            }
        }
    }

    private fun stopObservingDatabase() {
        removeSource(databaseLiveData)
    }

    /**
     * Each call builds a new query keyed by the current sign and today's year, month and day.
     */
    private fun getPredictionFromDatabase(): LiveData<HoroscopePredictionData> {
        Log.d("ZIZI", "${this::class.qualifiedName}.getPredictionFromDatabase: $zodiacSignIndex")
        val (year, month, day) = currentDate()
        return horoscopePredictionDao.getPrediction(zodiacSignIndex, year, month, day)
    }

    private fun requestPredictionFromNetwork() {
        Log.d("ZIZI", "${this::class.qualifiedName}.requestPredictionFromNetwork: $zodiacSignIndex")

        val webServiceUrl = remoteConfigLiveData.getHoroscopeWebServiceUrl()
        val webServiceUsername = remoteConfigLiveData.getHoroscopeWebServiceUsername()
        val webServicePassword = remoteConfigLiveData.getHoroscopeWebServicePassword()
        val zodiacSign = HoroscopeInfo.getZodiacInfo(zodiacSignIndex).name
        // The answer is stored under the sign asked for, even if the sign changes meanwhile.
        val requestedZodiacSignIndex = zodiacSignIndex

        // A malformed base URL throws here; the failed flag lets a later config emission retry,
        // and pending stays false.
        val retrofit = try {
            Retrofit.Builder()
                .baseUrl(webServiceUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        } catch (e: Exception) {
            logException(e, "Cannot create retrofit instance")
            isNetworkRequestFailed = true
            return
        }
        val service = retrofit.create(HoroscopeWebService::class.java)

        val networkRequest = service.getPrediction(
            HoroscopeWebService.getPredictionUrl(
                webServiceUsername,
                webServicePassword,
                zodiacSign
            )
        )

        // Set just before enqueue and cleared in both callbacks.
        isNetworkRequestPending = true
        networkRequest.enqueue(object : Callback<HoroscopePredictionWeb> {
            override fun onResponse(
                call: Call<HoroscopePredictionWeb>,
                response: Response<HoroscopePredictionWeb>
            ) {
                val horoscopePredictionWeb = response.body()
                if (horoscopePredictionWeb != null) {
                    val predictionText = horoscopePredictionWeb.card1
                    if (predictionText != null) {
                        // Only the text after the last dash is kept; for example, "Leo - you will
                        // travel" becomes "You will travel", and text with no dash is kept whole.
                        val cleanPredictionText = predictionText
                            .substringAfterLast("-")
                            .trim()
                            .capitalize()

                        // The date is read when the response arrives, so the row's date is the one
                        // the query uses then.
                        val (year, month, day) = currentDate()
                        // The insert runs in a coroutine, off the callback; the matching DAO query
                        // then emits the new row.
                        launch {
                            Log.d("ZIZI", "Writing to DB: zodiacSignIndex = $requestedZodiacSignIndex")
                            horoscopePredictionDao.insert(
                                HoroscopePredictionData(
                                    id = 0,
                                    zodiacSignIndex = requestedZodiacSignIndex,
                                    year = year,
                                    month = month,
                                    day = day,
                                    prediction = cleanPredictionText
                                )
                            )
                        }

                    } else {
                        logException(
                            IllegalStateException("Prediction text missing ($zodiacSign)"),
                            ""
                        )
                    }
                } else {
                    logException(
                        IllegalStateException("No horoscope available from network ($zodiacSign)"),
                        ""
                    )
                }
                // Any response counts as not failed, even one with no usable text, so a config
                // change does not retry it.
                isNetworkRequestPending = false
                isNetworkRequestFailed = false
            }

            override fun onFailure(call: Call<HoroscopePredictionWeb>, t: Throwable) {
                logException(t, "Cannot get horoscope from network ($zodiacSign)")
                isNetworkRequestPending = false
                // The next remote config emission starts a new request.
                isNetworkRequestFailed = true
            }
        })
    }

    /**
     * Calendar.MONTH is zero-based, so January gives 0 and is stored as 1; queries and inserted
     * rows share this form.
     */
    internal fun currentDate(): Array<Int> {
        calendar.timeInMillis = System.currentTimeMillis()
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH) + 1
        val d = calendar.get(Calendar.DAY_OF_MONTH)
        return arrayOf<Int>(y, m, d)
    }

}
