package com.ixvotec.kpicgenerator.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A string that doesn't match this pattern makes parse throw ParseException.
 */
fun formatToDate(time: String): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault()).parse(time)!!.let {
        // Drops sub-second milliseconds, e.g. 12345 ms becomes 12000 ms.
        it.time.div(1000).times(1000)
    }.let {
        SimpleDateFormat("MMM dd, yyyy 'at' hh:mm aa", Locale.getDefault()).format(
            Date(
                it
            )
        )
    }
