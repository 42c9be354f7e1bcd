/*
 * Row of the Room Icons table that also serves as the Gson icon model; id is the primary key, so
 * inserting a duplicate id replaces the stored row.
 */
package com.ixvotec.kpicgenerator.models

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "Icons")
data class IconDetails(
    @SerializedName("asset_url")
    val assetUrl:String,
    @PrimaryKey @NonNull
    @SerializedName("id")
    val id:String,
    @SerializedName("name")
    val name:String
)
