/*
 * Turns millisecond values into display text: a play-time clock, and a month-and-year label in the
 * device locale.
 */
package com.dormefen.app.media.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Labels for media items: play time and the month they were added.
 */
class DateUtil {

    /**
     * 65000 gives "1:05", 3725000 gives "1:02:05".
     */
    fun millisToTime(millis: Long): String {
        // Integer division truncates, so 65999 ms still shows as "1:05".
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            // Minutes are not padded without hours, so 5000 ms gives "0:05".
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    fun getMonthAndYearString(millis: Long): String {
        // millis is read as epoch milliseconds, in the default time zone.
        return SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Date(millis))
    }
}
