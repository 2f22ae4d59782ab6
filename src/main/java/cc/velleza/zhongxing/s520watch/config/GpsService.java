/*
 * A Retrofit interface for the main server. It offers JSON calls to a named method under
 * /server/mobileservice.asmx, multipart uploads under /Server, and streamed downloads from any
 * URL.
 */
package cc.velleza.zhongxing.s520watch.config;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@Keep
@ApiService
public interface GpsService {

	/**
	 * 网络交互
	 *
	 * @param api  api字符串
	 * @param data 参数的JSON字符串
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("/server/mobileservice.asmx/{api}")
	Call<JsonObject> invoke(@Path("api") String api, @Body RequestBody data);

	/**
	 * 上传文件
	 *
	 * @param args
	 * @return
	 */
	@Multipart
	@POST("/Server/{api}")
	Call<JsonObject> uploadFile(@Path("api") String api, @PartMap Map<String, RequestBody> args);

	@GET()
	@Streaming
	Call<ResponseBody> downLoadFile(@Url String url);

}
