package com.ixvotec.kpicgenerator.models

import com.google.gson.annotations.SerializedName

/**
 * The SEP nested in a KpicLookupResponseItem; only its name is shown.
 */
data class SepX(
    @SerializedName("name")
    val name: String
)
