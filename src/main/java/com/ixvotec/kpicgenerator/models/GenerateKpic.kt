/*
 * Person and icon fields that Gson writes under the snake_case key in each annotation. @Parcelize
 * makes the class Parcelable so it can travel in a Bundle, and yob and mob stay strings.
 */
package com.ixvotec.kpicgenerator.models

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GenerateKpic(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("surname")
    val surname: String,
    @SerializedName("mob")
    val mob: String,
    @SerializedName("sep_id")
    val sepId: String,
    @SerializedName("yob")
    val yob: String
):Parcelable
