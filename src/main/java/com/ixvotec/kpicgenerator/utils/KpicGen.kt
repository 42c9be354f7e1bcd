/*
 * At app start, sets up UserPreferences with the application, then fetches icons only when a user
 * is logged in.
 */
package com.ixvotec.kpicgenerator.utils

import android.app.Application
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences

class KpicGen : Application() {
    override fun onCreate() {
        super.onCreate()
        UserPreferences(this)
        if (UserPreferences.isUserLoggedIn()) getIcons()
    }
}
