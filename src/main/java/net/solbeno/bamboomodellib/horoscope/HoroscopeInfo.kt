/*
 * Builds a fixed table of twelve named date ranges the first time the object is used, and hands
 * the entries out by index. The init block fills every slot in order. It reuses two mutable
 * calendars and clones them for each entry, so getZodiacInfo only reads the finished array.
 * Outside this class, only an entry's name can be read.
 */
package net.solbeno.bamboomodellib.horoscope

import java.util.Calendar

object HoroscopeInfo {
    /**
     * The slots are nullable only because arrayOfNulls creates them empty before init fills all
     * twelve.
     */
    private val zodiacInfos = arrayOfNulls<ZodiacInfo>(12)

    /**
     * A null slot falls back to entry 0 (aquarius). An index outside 0..11 throws
     * ArrayIndexOutOfBoundsException before that fallback is reached.
     */
    fun getZodiacInfo(index: Int) : ZodiacInfo =
        zodiacInfos[index] ?: zodiacInfos[0]!!

    init {
        // Both calendars start from the current moment, so every stored date keeps today's time of
        // day; only the year, month and day are overwritten below.
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()

        // Pins the year to 2000 for all twelve entries; each later block changes only the month
        // and day.
        startDate[2000, Calendar.FEBRUARY] = 1
        endDate[2000, Calendar.FEBRUARY] = 1

        startDate[Calendar.MONTH] = Calendar.JANUARY
        startDate[Calendar.DAY_OF_MONTH] = 20
        endDate[Calendar.MONTH] = Calendar.FEBRUARY
        endDate[Calendar.DAY_OF_MONTH] = 18
        // Cloning is required because the same two calendars are mutated for the next entry;
        // storing them directly would leave every entry sharing the capricorn dates.
        zodiacInfos[0] = ZodiacInfo("aquarius",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.FEBRUARY
        startDate[Calendar.DAY_OF_MONTH] = 19
        endDate[Calendar.MONTH] = Calendar.MARCH
        endDate[Calendar.DAY_OF_MONTH] = 20
        zodiacInfos[1] = ZodiacInfo("pisces",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.MARCH
        startDate[Calendar.DAY_OF_MONTH] = 21
        endDate[Calendar.MONTH] = Calendar.APRIL
        endDate[Calendar.DAY_OF_MONTH] = 19
        zodiacInfos[2] = ZodiacInfo("aries",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.APRIL
        startDate[Calendar.DAY_OF_MONTH] = 20
        endDate[Calendar.MONTH] = Calendar.MAY
        endDate[Calendar.DAY_OF_MONTH] = 20
        zodiacInfos[3] = ZodiacInfo("taurus",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.MAY
        startDate[Calendar.DAY_OF_MONTH] = 21
        endDate[Calendar.MONTH] = Calendar.JUNE
        endDate[Calendar.DAY_OF_MONTH] = 20
        zodiacInfos[4] = ZodiacInfo("gemini",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.JUNE
        startDate[Calendar.DAY_OF_MONTH] = 21
        endDate[Calendar.MONTH] = Calendar.JULY
        endDate[Calendar.DAY_OF_MONTH] = 22
        zodiacInfos[5] = ZodiacInfo("cancer",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.JULY
        startDate[Calendar.DAY_OF_MONTH] = 23
        endDate[Calendar.MONTH] = Calendar.AUGUST
        endDate[Calendar.DAY_OF_MONTH] = 22
        zodiacInfos[6] = ZodiacInfo("leo",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.AUGUST
        startDate[Calendar.DAY_OF_MONTH] = 23
        endDate[Calendar.MONTH] = Calendar.SEPTEMBER
        endDate[Calendar.DAY_OF_MONTH] = 22
        zodiacInfos[7] = ZodiacInfo("virgo",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.SEPTEMBER
        startDate[Calendar.DAY_OF_MONTH] = 23
        endDate[Calendar.MONTH] = Calendar.OCTOBER
        endDate[Calendar.DAY_OF_MONTH] = 22
        zodiacInfos[8] = ZodiacInfo("libra", startDate.clone() as Calendar,endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.OCTOBER
        startDate[Calendar.DAY_OF_MONTH] = 23
        endDate[Calendar.MONTH] = Calendar.NOVEMBER
        endDate[Calendar.DAY_OF_MONTH] = 21
        zodiacInfos[9] = ZodiacInfo("scorpio",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.NOVEMBER
        startDate[Calendar.DAY_OF_MONTH] = 22
        endDate[Calendar.MONTH] = Calendar.DECEMBER
        endDate[Calendar.DAY_OF_MONTH] = 21
        zodiacInfos[10] = ZodiacInfo("sagittarius",startDate.clone() as Calendar, endDate.clone() as Calendar)

        startDate[Calendar.MONTH] = Calendar.DECEMBER
        startDate[Calendar.DAY_OF_MONTH] = 22
        // The end month wraps to January of the same year 2000, so in this entry endDate falls
        // before startDate.
        endDate[Calendar.MONTH] = Calendar.JANUARY
        endDate[Calendar.DAY_OF_MONTH] = 19
        zodiacInfos[11] = ZodiacInfo("capricorn",startDate.clone() as Calendar, endDate.clone() as Calendar)
    }

    class ZodiacInfo(val name: String, private val startDate: Calendar, private val endDate: Calendar)
}
