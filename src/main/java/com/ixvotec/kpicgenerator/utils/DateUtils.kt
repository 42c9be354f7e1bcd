package com.ixvotec.kpicgenerator.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the time up to its whole seconds, as UTC (the server's 'Z'), and formats it in the
 * device's time zone; what follows (the server's six fraction digits, which SimpleDateFormat would
 * take as milliseconds, and the 'Z') is left unread. A string that doesn't start with this pattern
 * makes parse throw ParseException.
 */
fun formatToDate(time: String): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.parse(time)!!.let {
        // Drops sub-second milliseconds, e.g. 12345 ms becomes 12000 ms.
        it.time.div(1000).times(1000)
    }.let {
        SimpleDateFormat("MMM dd, yyyy 'at' hh:mm aa", Locale.getDefault()).format(
            Date(
                it
            )
        )
    }
