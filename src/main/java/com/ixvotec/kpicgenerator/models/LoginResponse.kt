package com.ixvotec.kpicgenerator.models

import com.google.gson.annotations.SerializedName

/**
 * The tokens that a successful login answers with; UserPreferences saves both.
 */
data class LoginResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String
)
