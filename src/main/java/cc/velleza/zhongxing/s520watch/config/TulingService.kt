/*
 * Retrofit interface that posts form-encoded fields to an endpoint picked by name, with the
 * companion holding the base URL, both endpoint names and the reply shape.
 */
package cc.velleza.zhongxing.s520watch.config

import android.support.annotation.Keep

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

@ApiService
@Keep
interface TulingService {
    /**
     * The api argument fills the {api} path segment, for example Api_Bind or Api_Bind_Status, and
     * each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("http://iot-ai.tuling123.com/app-author/{api}")
    fun invoke(@Path("api") api: String, @FieldMap params: Map<String, String>): Call<Companion.Ret>

    companion object {
        val BaseUrl = "http://iot-ai.tuling123.com/app-author/"
        val Api_Bind = "bind"
        val Api_Bind_Status = "bind_status"

        class Ret {
            @Keep
            var desc: String? = null

            @Keep
            var payload: Int = 0

            @Keep
            var code: Int = -1

        }
    }
}
