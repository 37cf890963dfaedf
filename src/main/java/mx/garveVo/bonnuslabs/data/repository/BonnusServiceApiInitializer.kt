package mx.garveVo.bonnuslabs.data.repository

import mx.garveVo.bonnuslabs.utils.BASE_URL
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Creates the rewards API service on the base URL, with Gson bodies and RxJava 2 results.
 */
fun BonnusServiceApiInitializer(): BonnusServiceApi = Retrofit.Builder()
    .baseUrl(BASE_URL)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
    .create(BonnusServiceApi::class.java)
