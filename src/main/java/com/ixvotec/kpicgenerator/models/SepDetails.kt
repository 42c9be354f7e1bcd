package com.ixvotec.kpicgenerator.models

import com.google.gson.annotations.SerializedName

/**
 * A SEP as the server lists it; the id goes into GenerateKpic and the name into the spinner.
 */
data class SepDetails(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
