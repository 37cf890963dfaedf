package mx.garveVo.bonnuslabs.data.repository

import io.reactivex.Single
import mx.garveVo.bonnuslabs.data.model.Model
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The rewards API's calls: the headers go out as the request's headers and the model as its
 * JSON body.
 */
interface BonnusServiceApi {

    @POST("init")
    fun remoteInitBonnus(@HeaderMap headers: Map<String, String>, @Body initData: Model.InitData): Single<Model.InitResponse>

    @POST("trigger")
    fun remoteTriggerBonnus(@HeaderMap headers: Map<String, String>, @Body triggerData: Model.TriggerData): Single<Model.TriggerResponse>

    /**
     * Retrofit puts isJson in the query as isJson=true or isJson=false. RewardsApiServer answers
     * the list only for the exact query isJson=true, and a URL otherwise.
     */
    @POST("list")
    fun remoteListBonnus(@HeaderMap headers: Map<String, String>, @Query("isJson") isJson: Boolean,
                         @Body listData: Model.ListData): Single<Model.ListResponse>
}
