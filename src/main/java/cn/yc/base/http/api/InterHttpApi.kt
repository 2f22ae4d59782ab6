/*
 * Declares the Retrofit endpoints for listing, querying and refreshing a device token, each
 * returning a raw Gson JsonObject call that the caller enqueues and maps itself. The list and
 * query calls send their signed parameters as a form-encoded POST body. The token refresh sends
 * the same kind of signature fields in the URL query string.
 */
package cn.yc.base.http.api

import com.google.gson.JsonObject

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface InterHttpApi {

    /**
     * Parameters are non-null Kotlin Strings, so callers pass an empty string for absent values,
     * which Retrofit still sends as an empty field.
     */
    @FormUrlEncoded
    @POST("list")
    fun loadVideoList(
        @Field("format") format: String,
        @Field("app_id") appId: String,
        @Field("device_id") deviceId: String,
        @Field("timestamp") timestamp: String,
        @Field("nonce") nonce: String,
        @Field("signature") signature: String,
        @Field("offset") offset: String,
        @Field("limit") limit: String,
        @Field("cat_ids") cat_ids: String,
        @Field("chapter") chapter: String,
        @Field("verbose") verbose: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("query")
    fun query(
        @Field("format") format: String,
        @Field("app_id") appId: String,
        @Field("device_id") deviceId: String,
        @Field("timestamp") timestamp: String,
        @Field("nonce") nonce: String,
        @Field("signature") signature: String,
        @Field("offset") offset: String,
        @Field("limit") limit: String,
        @Field("content_ids") content_ids: String,
        @Field("verbose") verbose: String
    ): Call<JsonObject>

    @POST("refresh_device_token")
    fun getToken(
        @Query("app_id") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("device_id") deviceId: String
    ): Call<JsonObject>

    /**
     * This overload sends whatever keys the map holds as URL query parameters instead of a form
     * body.
     */
    @POST("list")
    fun loadVideoList(@QueryMap map: HashMap<String, String>): Call<JsonObject>

}
