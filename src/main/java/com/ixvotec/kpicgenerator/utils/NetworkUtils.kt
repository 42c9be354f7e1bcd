/*
 * Fetches the icon list through an authenticated API call and stores each returned icon in the
 * local IconsDb. The request is queued asynchronously, so the callback runs later. Only when it
 * succeeds with a non-empty list does it start an IO coroutine for the database inserts.
 */
package com.ixvotec.kpicgenerator.utils

import android.content.Context
import com.ixvotec.kpicgenerator.database.IconsDb
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.net.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun Context.getIcons() {
    val iconDetailsCallback = object : Callback<List<IconDetails>> {
        override fun onResponse(
            call: Call<List<IconDetails>>,
            response: Response<List<IconDetails>>
        ) {
            // An unsuccessful response or an empty list leaves the database as it is.
            if (response.isSuccessful && response.body()!!.isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    for (item in response.body()!!) {
                        // Each icon is inserted by its own call, one after another, on the IO
                        // thread.
                        IconsDb(this@getIcons).iconsDao().insertIcon(item)
                    }
                }
            }
        }

        // A network failure is only printed; nothing is retried or reported to the user.
        override fun onFailure(call: Call<List<IconDetails>>, t: Throwable) {
            t.printStackTrace()
        }
    }
    ApiService.buildAuthenticatedRequest().getIcons().enqueue(iconDetailsCallback)
}
