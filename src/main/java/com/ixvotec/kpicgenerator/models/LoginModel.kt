/*
 * Login payload that Gson writes under keys matching the OAuth 2 password-grant parameters, with
 * every credential held as a plain string.
 */
package com.ixvotec.kpicgenerator.models

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("client_secret")
    val clientSecret: String,
    @SerializedName("grant_type")
    val grantType: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("username")
    val username: String
)
