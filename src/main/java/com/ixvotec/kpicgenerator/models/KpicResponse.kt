package com.ixvotec.kpicgenerator.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Timestamps stay raw strings; Gson does no date parsing for these fields. Parcelable so that
 * KpicDetailsDialog keeps it in its arguments.
 */
@Parcelize
data class KpicResponse(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("icon_id")
    val iconId: String,
    @SerializedName("kpic_code")
    val kpicCode: String,
    @SerializedName("sep_id")
    val sepId: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable
