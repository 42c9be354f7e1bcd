/*
 * Gson model for one KPIC record. It adds a numeric id and a nested SepX object beside the sep_id
 * string, and it keeps the timestamps as raw strings.
 */
package com.ixvotec.kpicgenerator.models

import com.google.gson.annotations.SerializedName

data class KpicLookupResponseItem(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("icon_id")
    val iconId: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("kpic_code")
    val kpicCode: String,
    @SerializedName("sep")
    val sep: SepX,
    @SerializedName("sep_id")
    val sepId: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
