/*
 * Sends the signed list, query and token requests through Retrofit and hands the results to an
 * HttpCallListener on the main thread. Each request method rebuilds Retrofit, has the request
 * refresh its signing fields, stores the new Call in one shared field and enqueues it. List and
 * query results are parsed as EdBean and go to mCallListener, and they are dropped if that
 * listener is unset. Token results are parsed as MusicTokenBean and go to the listener passed in.
 * Errors carry code 0 for transport failures and the HTTP status otherwise, with a localized
 * message read through the context.
 */
package cn.yc.base.http.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.yc.base.App
import cn.yc.base.R
import cn.yc.base.bean.HttpRespnse
import cn.yc.base.bean.request.EDVideoListRequest
import cn.yc.base.http.BaseHttpService
import cn.yc.base.http.api.InterHttpApi
import cn.yc.base.http.mapper.JsonMapper
import cn.yc.base.listener.HttpCallListener
import cn.yc.base.utils.Api

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

class HttpService(context: Context) : BaseHttpService() {

    private val mMapper: JsonMapper = JsonMapper()

    /**
     * The context is used only to look up the network error string; if it is null, listeners
     * receive an empty message.
     */
    private var mCtx: Context? = null
        set(value) {
            field = value
        }

    private lateinit var mService: InterHttpApi

    var mCallListener: HttpCallListener? = null

    /**
     * Holds only the last enqueued call; starting another request replaces it without cancelling
     * the earlier one.
     */
    private var call: Call<JsonObject>? = null

    companion object {
        val TAG = "HttpService"
        // Answers come on the main thread, as Retrofit's Android platform gives them; on the JVM its default is OkHttp's thread.
        private val MAIN_THREAD = Executor { Handler(Looper.getMainLooper()).post(it) }
    }

    init {
        mCtx = context
    }

    public fun query(request: EDVideoListRequest) {
        Log.e(TAG, "loadVideoList ${App.app} ； ${App.Companion.app}")
        // A new Retrofit and service proxy are built on every call, and relative paths such as
        // "query" resolve against the base URL, which Retrofit rejects unless it ends in a slash.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Api.ED_API)
            .callbackExecutor(MAIN_THREAD)
            .build()
        mService = retrofit.create(InterHttpApi::class.java)
        // This must run before the reads below: timestamp, nonce and signature are
        // force-unwrapped, so a null left after the refresh throws a NullPointerException on the
        // caller's thread.
        request.refreshRequestStatus()
        Log.e(TAG, "loadVideoList ${request.toString()}")
        // Absent content ids are sent as an empty form field.
        call = mService.query(
            request.format,
            request.appId,
            request.deviceId,
            request.timestamp!!,
            request.nonce!!,
            request.signature!!,
            request.offset,
            request.limit,
            request.content_ids ?: "",
            request.verbose
        )
        call?.enqueue(object : Callback<JsonObject> {
            // This is also reached when the call is cancelled or the Gson converter fails to parse
            // the body, so a cancel still produces onError with code 0.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                mCallListener?.onError(0, netword_error ?: "")
            }

            // This runs for any HTTP status; a non-2xx reply has a null body and is reported
            // through onError with the HTTP status code.
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                if (response != null) {
                    Log.e(TAG, "onResponse ${call?.request()?.url()}")
                    val body = response.body()
                    if (body != null) {
                        Log.e(TAG, "onResponse ${body.toString()}")
                        // The JsonObject is turned back into text and parsed a second time as
                        // EdBean; a non-null body never gives an empty string here.
                        val mapperEdBean = mMapper.mapperEdBean(body?.toString() ?: "")
                        if (mapperEdBean != null) {
                            Log.e(TAG, "onResponse ${mapperEdBean.toString()}")
                            mCallListener?.onNext(HttpRespnse(0, mapperEdBean))
                        }
                    } else {
                        val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                        mCallListener?.onError(response.code(), netword_error ?: "")
                    }
                }
            }
        })
    }

    fun loadVideoList(request: EDVideoListRequest) {
        Log.e(TAG, "loadVideoList ${App.app} ； ${App.Companion.app}")
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Api.ED_API)
            .callbackExecutor(MAIN_THREAD)
            .build()
        mService = retrofit.create(InterHttpApi::class.java)
        // This logs before refreshRequestStatus, so it shows the signing fields as they were
        // before the refresh, unlike query, which logs afterwards.
        Log.e(TAG, "loadVideoList ${request.toString()}")
        request.refreshRequestStatus()
        // Sends the same form fields as query, except that cat_ids and chapter replace
        // content_ids; a null chapter is sent as an empty field.
        call = mService.loadVideoList(
            request.format,
            request.appId,
            request.deviceId,
            request.timestamp!!,
            request.nonce!!,
            request.signature!!,
            request.offset,
            request.limit,
            request.cat_ids,
            request.chapter ?: "",
            request.verbose
        )
        call?.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                mCallListener?.onError(0, netword_error ?: "")
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                if (response != null) {
                    Log.e(TAG, "onResponse ${call?.request()?.url()}")
                    val body = response.body()
                    if (body != null) {
                        Log.e(TAG, "onResponse ${body.toString()}")
                        val mapperEdBean = mMapper.mapperEdBean(body?.toString() ?: "")
                        if (mapperEdBean != null) {
                            Log.e(TAG, "onResponse ${mapperEdBean.toString()}")
                            mCallListener?.onNext(HttpRespnse(0, mapperEdBean))
                        }
                    } else {
                        val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                        mCallListener?.onError(response.code(), netword_error ?: "")
                    }
                }
            }
        })
    }

    /**
     * Results go to the listener passed in, not to mCallListener. The call is still stored in the
     * shared field, so a later cancelRequest may cancel this token request instead of an earlier
     * list or query.
     */
    fun getToken(request: EDVideoListRequest, callListener: HttpCallListener) {
        Log.e(TAG, "getToken ${App.app}")
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Api.ED_API)
            .callbackExecutor(MAIN_THREAD)
            .build()
        mService = retrofit.create(InterHttpApi::class.java)
        request.refreshRequestStatus()
        Log.e(TAG, "getToken" + request.toString())
        call = mService.getToken(
            request.appId,
            request.timestamp!!,
            request.nonce!!,
            request.signature!!,
            request.deviceId
        )
        call?.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                Log.e(TAG, "onFailure ${t?.message}")
                val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                callListener.onError(0, netword_error ?: "")
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                if (response != null) {
                    Log.e(TAG, "onResponse1 ${call?.request()?.url()}")
                    val body = response.body()
                    if (body != null) {
                        Log.e(TAG, "onResponse2 ${body}")
                        val mapperEdBean =
                            mMapper.mapperMusicToneBean(body?.toString() ?: "")
                        Log.e(TAG, "onResponse3 ${mapperEdBean}")
                        // An empty body maps to null, and in that case onError is called.
                        if (mapperEdBean != null) {
                            Log.e(TAG, "onResponse4 ${mapperEdBean}")
                            callListener.onNext(HttpRespnse(0, mapperEdBean))
                        } else {
                            val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                            callListener.onError(response.code(), netword_error ?: "")
                        }
                    } else {
                        val netword_error = mCtx?.getResources()?.getString(R.string.netword_0)
                        callListener.onError(response.code(), netword_error ?: "")
                    }
                }
            }
        })
    }

    /**
     * Cancels only the call most recently stored by query, loadVideoList or getToken. Retrofit
     * then delivers onFailure, which each callback turns into onError with code 0.
     */
    override fun cancelRequest() {
        call?.cancel()
    }
}
