package com.ixvotec.kpicgenerator.net

import com.ixvotec.kpicgenerator.models.GenerateKpic
import com.ixvotec.kpicgenerator.models.IconDetails
import com.ixvotec.kpicgenerator.models.KpicLookupResponseItem
import com.ixvotec.kpicgenerator.models.KpicResponse
import com.ixvotec.kpicgenerator.models.LoginModel
import com.ixvotec.kpicgenerator.models.LoginResponse
import com.ixvotec.kpicgenerator.models.SepDetails
import com.ixvotec.kpicgenerator.utils.storage.UserPreferences
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Builds the REST client. The base URL is read on each build from the system property
 * "kpic.api.url", else the default below, where the backend stand-in (stubs/) listens.
 * Retrofit delivers the callbacks on the main thread.
 */
object ApiService {
    private const val DEFAULT_BASE_URL = "http://localhost:8080/"

    // one connection pool and dispatcher for all requests
    private val client = OkHttpClient()

    // without a token: login
    fun buildRequest(): KpicApi = build(client)

    // every request carries the saved access token
    fun buildAuthenticatedRequest(): KpicApi = build(
        client.newBuilder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", "Bearer ${UserPreferences.getAccessToken()}").build()
            )
        }.build()
    )

    private fun build(client: OkHttpClient): KpicApi = Retrofit.Builder()
        .baseUrl(System.getProperty("kpic.api.url", DEFAULT_BASE_URL))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(KpicApi::class.java)
}

interface KpicApi {
    @POST("oauth/token")
    fun loginUser(@Body loginModel: LoginModel): Call<LoginResponse>

    @GET("icons")
    fun getIcons(): Call<List<IconDetails>>

    @GET("seps")
    fun getSeps(): Call<List<SepDetails>>

    @POST("kpics")
    fun generateKpic(@Body generateKpic: GenerateKpic): Call<KpicResponse>

    @POST("kpics/lookup")
    fun lookUpKpic(@Body generateKpic: GenerateKpic): Call<List<KpicLookupResponseItem>>
}
