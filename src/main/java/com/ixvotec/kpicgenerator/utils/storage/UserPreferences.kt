/*
 * Stores login tokens, a logged-in flag and the selected icon's details in one private
 * SharedPreferences file. invoke must run first, because every method reads the lateinit field it
 * sets. Writes use apply, so they persist asynchronously, and logout wipes all keys, icon details
 * included.
 */
package com.ixvotec.kpicgenerator.utils.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.models.LoginResponse

object UserPreferences {
    private const val SHARED_PREF_NAME = "user_prefs"
    private lateinit var sharedPreferences: SharedPreferences

    operator fun invoke(context: Context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveUserDetails(loginResponse: LoginResponse) {
        sharedPreferences.edit().apply {
            putString("access_token", loginResponse.accessToken)
            putString("refresh_token", loginResponse.refreshToken)
            apply()
        }
    }

    fun getAccessToken(): String? {
        // Yields a single space, not null, when no token has been saved.
        return sharedPreferences.getString("access_token", " ")
    }

    fun loginUser() {
        sharedPreferences.edit().apply {
            putBoolean("is_logged_in", true) // Set the user as logged in
            apply()
        }
    }

    fun isUserLoggedIn(): Boolean {
        // Defaults to false, so a cleared file reads as logged out.
        return sharedPreferences.getBoolean("is_logged_in", false)
    }

    fun logout() {
        sharedPreferences.edit().clear().apply() // Clear all user preferences
    }

    fun saveSelectedIconDetails(iconDetails: IconDetails) {
        sharedPreferences.edit().apply {
            putString("asset_url", iconDetails.assetUrl)
            putString("id", iconDetails.id)
            putString("name", iconDetails.name)
            apply()
        }
    }

    fun getIconDetails(): IconDetails {
        // Absent keys give empty strings, so a read before any save or after logout returns an
        // icon with all three fields empty.
        val assetUrl = sharedPreferences.getString("asset_url", "")!!
        val id = sharedPreferences.getString("id", "")!!
        val name = sharedPreferences.getString("name", "")!!

        return IconDetails(assetUrl, id, name)
    }

}
